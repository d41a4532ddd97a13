/*
 * Dispatches drawer header button clicks, by view id, to callbacks held on the initializer's
 * drawer.
 */
package br.com.telridex.view.drawer

import android.view.View
import br.com.telridex.R

class HeaderButtonsClickListener(private val initializer: HeaderUserProfileInitializer): (View) -> Unit{
    override fun invoke(v: View) {
        // Other ids do nothing, and an unset callback is skipped.
        when(v.id){
            R.id.header_edit_profile_button -> {
                initializer.drawer.mOnEditProfileClick?.invoke()
            }
            R.id.header_logout_button -> {
                initializer.drawer.mOnLogoutClick?.invoke()
            }
        }
    }
}
