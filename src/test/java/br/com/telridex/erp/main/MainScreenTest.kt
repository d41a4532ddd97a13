/*
 * Drives the main user screen end to end against the local ERP server started by the base test. It
 * covers sign-in, client choice, filling the navigation drawer from the menu, opening native, web
 * and browser modules, back navigation, load errors with retry, and client switching by link. Each
 * test builds real activities with Robolectric and waits on visible views, dialogs, toasts or
 * started intents. The client ids, names and counts it checks come from the server's fixture data.
 */
package br.com.telridex.erp.main

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import br.com.telridex.ErpTest
import br.com.telridex.R
import br.com.telridex.domain.Client
import br.com.telridex.domain.Module
import br.com.telridex.erp.clientselect.ClientSelectActivity
import br.com.telridex.erp.modules.manager.BaseModuleFragment
import br.com.telridex.erp.modules.portaria.botoeira.BotoeiraFragment
import br.com.telridex.erp.modules.portaria.qrcode.QRCodeFragment
import br.com.telridex.erp.modules.web.WebActivity
import br.com.telridex.erp.modules.web.WebViewFragment
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.view.drawer.MainNavigationDrawer
import br.com.telridex.view.drawer.ModuleItemToSelectSearch
import br.com.telridex.view.drawer.ModuleItemPredicate
import br.com.telridex.view.drawer.item.ModuleItem
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainScreenTest : ErpTest() {

    /**
     * Signs in, forces the selected client to the given id, and starts the main screen with the
     * sign-in intent unless another intent is given. The wait ends as soon as a fragment shows,
     * the activity finishes or a dialog is up, so callers can check any of those outcomes.
     */
    private fun mainOn(clientId: Long, intent: Intent? = null): MainUserActivity {
        val signedIn = signIn()
        // The name is a placeholder; other tests check that the menu load replaces it with the
        // server's name.
        AccountManager.instance.clientSelected = Client(clientId, "cliente")
        val main = Robolectric.buildActivity(MainUserActivity::class.java, intent ?: signedIn).setup().get()
        waitFor { main.supportFragmentManager.fragments.isNotEmpty() || main.isFinishing || dialogMessage() != null }
        return main
    }

    /**
     * The top screen is the last fragment added; the cast assumes every fragment here is a module
     * fragment.
     */
    private fun top(main: MainUserActivity) = main.supportFragmentManager.fragments.last() as BaseModuleFragment

    /** Taps the drawer's row that shows [name], as the user does. */
    private fun tapDrawer(main: MainUserActivity, name: String) {
        // A row is a direct child of a RecyclerView whose subtree shows the name as a module or
        // child-module label; the first match in depth-first order wins.
        fun rowOf(view: View): View? = when {
            view.parent is RecyclerView && name in textsOf(view, R.id.moduleMenuName) + textsOf(view, R.id.moduleChildMenuName) -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { rowOf(view.getChildAt(it)) }
            else -> null
        }
        // Waits until the row exists, since the drawer fills after the menu loads, then finds it
        // again to click it.
        waitFor { rowOf(main.window.decorView) != null }
        rowOf(main.window.decorView)!!.performClick()
    }

    @Test
    fun withNoClientTheChoiceListsPagesSearchesAndAPickReopensTheMainScreen() {
        // With no client selected, the main screen starts the client choice at once, and that
        // screen is built from the intent it sent.
        val main = Robolectric.buildActivity(MainUserActivity::class.java, signIn()).setup().get()
        val choice = Robolectric.buildActivity(ClientSelectActivity::class.java, nextStarted(main)).setup().get()
        val list = choice.findViewById<RecyclerView>(R.id.client_select_recycler)
        // two clients a page: the list's end shows at once, so the second page follows
        waitFor { list.adapter!!.itemCount == 3 }

        // A search with no match shows the not-found view; searching "aurora" leaves only client
        // 11.
        choice.findViewById<EditText>(R.id.client_select_search).setText("xyz")
        waitFor { choice.findViewById<View>(R.id.client_select_not_found).visibility == View.VISIBLE }
        choice.findViewById<EditText>(R.id.client_select_search).setText("aurora")
        waitFor { list.adapter!!.itemCount == 1 }
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        // Picking the client stores it as selected and reopens the main screen.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(11L, AccountManager.instance.clientSelected?.id)
        assertEquals(MainUserActivity::class.java.name, nextStarted(choice).component?.className)
    }

    @Test
    fun theOnlyClientOfAUserIsSelectedByItself() {
        // Starts from an empty account store so the sign-in below is the only session.
        AccountManager.instance.cleanAllDataSaved()
        signIn("joao@condominio.com.br", "joao2024")
        // Built without an intent: a user with a single client, id 10, gets it selected and the
        // main screen started without any tap.
        val choice = Robolectric.buildActivity(ClientSelectActivity::class.java).setup().get()
        assertEquals(MainUserActivity::class.java.name, nextStarted(choice).component?.className)
        assertEquals(10L, AccountManager.instance.clientSelected?.id)
    }

    @Test
    fun theMenuOfTheClientFillsTheDrawerTakesItsColourAndOpensTheFirstAccess() {
        val main = mainOn(10)
        // Four top-level menu names mean client 10's menu has reached the drawer.
        waitFor { textsOf(main.window.decorView, R.id.moduleMenuName).size == 4 }
        assertEquals(listOf("Maria Souza"), textsOf(main.window.decorView, R.id.current_user_nome))
        assertEquals(listOf("Residencial Jardim"), textsOf(main.window.decorView, R.id.client_item_name))
        // The app bar takes the colour the server sent for client 10.
        assertEquals(0xFF2E7D32.toInt(), (main.findViewById<View>(R.id.mainUserAppbar).background as ColorDrawable).color)
        assertEquals("Residencial Jardim", AccountManager.instance.clientSelected?.name)
        // The menu load also stores the support settings, here with the WhatsApp option on.
        assertTrue(main.getSharedPreferences("supportConfig", 0).getBoolean("showWhatsapp", false))
        // The first access module opens as a web fragment tagged inicio.
        assertEquals("inicio", top(main).tag)
        assertTrue(top(main) is WebViewFragment)

        // The drawer's client row opens the client choice, and the header's edit-profile button
        // opens a web activity on the server's profile-edit page.
        main.findViewById<View>(R.id.client_item_drawer_menu).performClick()
        assertEquals(ClientSelectActivity::class.java.name, nextStarted(main).component?.className)
        main.findViewById<View>(R.id.header_edit_profile_button).performClick()
        val web = nextStarted(main)
        assertEquals(WebActivity::class.java.name, web.component?.className)
        assertTrue(web.dataString!!.startsWith("http://localhost:8089/users/edit_info_user?"))
    }

    @Test
    fun aRecreatedMainScreenKeepsItsMenuAndTheDrawerTakesAnyContext() {
        signIn()
        AccountManager.instance.clientSelected = Client(10, "cliente")
        // Keeps the controller so the same activity can be recreated below.
        val screen = Robolectric.buildActivity(MainUserActivity::class.java).setup()
        waitFor { textsOf(screen.get().window.decorView, R.id.moduleMenuName).size == 4 }
        // After recreation the menu shows again, yet the server received only one menu request, so
        // the recreated screen reuses the loaded menu.
        screen.recreate()
        waitFor { textsOf(screen.get().window.decorView, R.id.moduleMenuName).size == 4 }
        assertEquals(1, server.requests.count { it == "gerenciar/menu.json" })

        // A drawer built on a themed wrapper instead of the activity still attaches, and its width
        // ends up above the 1 pixel passed in.
        val themed = MainNavigationDrawer(ContextThemeWrapper(screen.get(), R.style.AppTheme))
        screen.get().addContentView(themed, ViewGroup.LayoutParams(1, 1))
        waitFor { themed.isAttachedToWindow }
        assertTrue(themed.layoutParams.width > 1)

        // a module is found by its key even when it has no page of its own
        val drawer = screen.get().findViewById<MainNavigationDrawer>(R.id.mainNavigationDrawer)
        // The predicate is checked directly against a lone ModuleItem with key portaria and no
        // URL, outside any drawer list, and accepts it for info with URL portaria/x.
        val byKey = ModuleItemPredicate<IItem<Any, RecyclerView.ViewHolder>>(
            ModuleItemToSelectSearch(drawer, MainNavigationDrawer.ModuleInfo("portaria", "portaria/x")))
        assertTrue(byKey.apply(ItemAdapter(), -1, ModuleItem(Module(key = "portaria")), 0))
    }

    @Test
    fun aBadThemeColourFallsBackToPrimaryAndAClientNoLongerAllowedAsksForAnother() {
        // Client 11's theme colour cannot be used, so the app bar falls back to primary; waiting
        // for the name ensures the menu response was applied first.
        val main = mainOn(11)
        waitFor { AccountManager.instance.clientSelected?.name == "Edifício Aurora" }
        assertEquals(main.getColor(R.color.primary), (main.findViewById<View>(R.id.mainUserAppbar).background as ColorDrawable).color)

        // Resets the session so a fresh sign-in can pick client 13, which the server refuses;
        // confirming the permission dialog sends the user to the client choice.
        AccountManager.instance.cleanAllDataSaved()
        val refused = mainOn(13)
        waitFor { dialogMessage() == refused.getString(R.string.error_has_not_permission_in_client_selected) }
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(ClientSelectActivity::class.java.name, nextStarted(refused).component?.className)
    }

    @Test
    fun aFailedLoadShowsTheErrorAndTryAgainReloads() {
        signIn()
        AccountManager.instance.clientSelected = Client(10, "cliente")
        // With the server down the first menu load fails and shows try-again; restarting it and
        // tapping the snackbar action loads all four menu entries.
        server.stop()
        val main = Robolectric.buildActivity(MainUserActivity::class.java).setup().get()
        waitFor { main.findViewById<View>(R.id.error_try_again)?.isShown == true }
        server.start()
        main.findViewById<View>(R.id.snackbar_action).performClick()
        waitFor { textsOf(main.window.decorView, R.id.moduleMenuName).size == 4 }

        // a pull on the drawer loads the menu again
        server.stop()
        // The drawer's first child is the refresh layout around its list; with the server down
        // again, the forced refresh fails and the snackbar action shows again.
        val drawer = main.findViewById<ViewGroup>(R.id.mainNavigationDrawer)
        pullToRefresh(drawer.getChildAt(0) as SwipeRefreshLayout)
        waitFor { main.findViewById<View>(R.id.snackbar_action)?.isShown == true }
    }

    @Test
    fun drawerModulesOpenTheirNativeOrWebScreenOrTheBrowser() {
        val main = mainOn(10)
        // Tapping Portaria expands it to its two children instead of opening a screen.
        tapDrawer(main, "Portaria")
        waitFor { textsOf(main.window.decorView, R.id.moduleChildMenuName) == listOf("Botoeira", "QR codes") }
        // Botoeira and QR codes open native fragments, Botoeira also setting its title; Boletos
        // opens a web fragment tagged with its controller path.
        tapDrawer(main, "Botoeira")
        waitFor { top(main) is BotoeiraFragment }
        assertEquals(main.getString(R.string.botoeira_title), main.supportActionBar?.title)
        tapDrawer(main, "QR codes")
        waitFor { top(main) is QRCodeFragment }
        tapDrawer(main, "Boletos")
        waitFor { top(main) is WebViewFragment && top(main).tag == "financeiro/boletos" }

        // This module opens outside the app as a VIEW intent to the server's browser-login page,
        // carrying client 10's site URL encoded as a parameter.
        tapDrawer(main, "Site do condomínio")
        val browser = nextStarted(main)
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertTrue(browser.dataString!!.startsWith("http://localhost:8089/auth/login_browser?"))
        assertTrue(browser.dataString!!.contains("url=http%3A%2F%2Flocalhost%3A8089%2Fgerenciar%2Fcd%2F10%2F"))

        // A long press shows the module's short description as a toast.
        main.onDrawerModuleLongClick(Module(key = "x", shortDescription = "Resumo"))
        assertEquals("Resumo", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backGoesThroughTheModulesToTheFirstAccessThenAsksASecondPress() {
        val main = mainOn(10)
        // Opening a module by key and path stacks it over the first access. The first back press
        // returns to inicio, the second only shows the warning toast, and the third finishes the
        // activity.
        main.openContentFrom("boletos", "financeiro/boletos")
        waitFor { top(main).tag == "financeiro/boletos" }
        main.onBackPressed()
        waitFor { top(main).tag == "inicio" }
        main.onBackPressed()
        assertEquals(main.getString(R.string.txt_backspace_message), ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aLinkOfAnotherClientSwitchesClientAndDeepLinksOpenTheirModule() {
        val main = mainOn(10)
        // A link whose path names client 12 switches the selected client at once and restarts with
        // a VIEW intent; a main screen built from that intent opens the avisos module.
        main.openContentFrom(url = "https://localhost/gerenciar/cd/12/01-2026/avisos")
        assertEquals(12L, AccountManager.instance.clientSelected?.id)
        val reopened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, reopened.action)

        val deepLink = Robolectric.buildActivity(MainUserActivity::class.java, reopened).setup().get()
        waitFor { deepLink.supportFragmentManager.fragments.any { it.tag == "avisos" } }
    }
}
