/*
 * Invokes the reflected no-argument refresh method on the drawer's context.
 */
package br.com.telridex.view.drawer

import java.lang.reflect.Method

class RefreshMethodCall(private val method: Method, private val drawer: MainNavigationDrawer) : () -> Unit {
    override fun invoke() {
        method.invoke(drawer.context)
    }
}
