/*
 * Creates a new drawer footer item bound to the given context on each call.
 */
package br.com.telridex.view.drawer

import android.content.Context
import br.com.telridex.view.drawer.item.FooterItem

class FooterItemInitializer(val context: Context) : () -> FooterItem{
    override fun invoke(): FooterItem {
        return FooterItem(context)
    }
}
