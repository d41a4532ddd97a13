/*
 * Builds the drawer's header item from the drawer's current user and wires its buttons to a
 * listener that receives this initializer.
 */
package br.com.telridex.view.drawer

import br.com.telridex.view.drawer.item.HeaderUserProfileItem

class HeaderUserProfileInitializer(val drawer: MainNavigationDrawer) : () -> HeaderUserProfileItem {
    override fun invoke(): HeaderUserProfileItem {
        return HeaderUserProfileItem(this.drawer.currentUser)
            .setButtonsOnClickListener(HeaderButtonsClickListener(this))
    }
}
