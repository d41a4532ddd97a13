/*
 * Toolbar navigation click: re-enables the drawer indicator on the toggle and sends the main user
 * activity back to its first access screen. The activity must be a MainUserActivity; anything
 * else, null included, makes the cast throw.
 */
package br.com.telridex.view.drawer

import android.app.Activity
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout
import br.com.telridex.erp.main.MainUserActivity

class ToolbarNavigationClickListener(private val toggle: ActionBarDrawerToggle, private val layout : DrawerLayout, private val activity: Activity?, private val drawer: MainNavigationDrawer) : View.OnClickListener{
    override fun onClick(view: View?) {
        toggle.isDrawerIndicatorEnabled = true
        (activity as MainUserActivity).goToFirstAccess()
    }

}
