/*
 * Hosts the signed-in user's main screen. It checks that the account is online, loads the drawer
 * menu for the selected client through MainUserViewModel, and shows module fragments in the
 * content container. Observers registered in onCreate pass the menu, errors, first-access target,
 * profile, support config, loading state and client to the drawer, the toolbar and shared
 * preferences. Most in-app content is shown through openContentFrom, which may switch client and
 * relaunch, or else reuses, pops back to or adds a module fragment. A saved flag stops the
 * first-access screen from replacing content that is already open, and a broadcast receiver keeps
 * the notification badge current.
 */
package br.com.telridex.erp.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import br.com.telridex.R
import br.com.telridex.domain.Client
import br.com.telridex.domain.FirstAccess
import br.com.telridex.domain.Module
import br.com.telridex.domain.SupportConfig
import br.com.telridex.domain.User
import br.com.telridex.erp.clientselect.ClientSelectActivity
import br.com.telridex.erp.modules.manager.BaseModuleFragment
import br.com.telridex.erp.modules.manager.ModuleFragmentManager
import br.com.telridex.erp.notification.NotificationActivity
import br.com.telridex.extensions.color
import br.com.telridex.extensions.showErrorSnackbar
import br.com.telridex.home.login.service.LoginService
import br.com.telridex.home.login.signin.SignInActivity
import br.com.telridex.pushmessage.manager.NotificationReceivedManager
import br.com.telridex.respository.data.ErrorObject
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.util.RemoteConfigHelper
import br.com.telridex.util.SCUrlUtil
import br.com.telridex.util.Util
import br.com.telridex.view.ErrorMessageView
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.actionitembadge.library.ActionItemBadge
import kotlinx.android.synthetic.main.main_user_activity.*

class MainUserActivity : AppCompatActivity(), FragmentManager.OnBackStackChangedListener {

    private val mAccountManager: AccountManager by lazy(AccountManagerInitializer)
    private val viewModel: MainUserViewModel by lazy(MainUserViewModelInitializer(this))
    // True until any content is opened. It is saved under STATE_NECESSARY_OPEN_FA so a recreated
    // activity does not reopen first access over restored content.
    private var isNecessaryOpenFirstAccess = true
    // Kept so that a new long-click cancels the previous description toast instead of queueing
    // behind it.
    private var shortDescriptionToast: Toast? = null
    private var mErrorMessageView: ErrorMessageView? = null
    // Kept so onResume can show the indefinite error snackbar again and hideErrorMessage can
    // dismiss it.
    private var mErrorMessageSnackbar: Snackbar? = null
    // Null until onCreateOptionsMenu runs, so any badge update before then has no item to draw on.
    private var mItemMenuOpenNotification: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the user is not online, checkUserCurrentState has already started sign-in and
        // finished this activity, so returning here skips inflating the layout and loading the
        // menu.
        if (!checkUserCurrentState(intent)) return
        setContentView(R.layout.main_user_activity)
        setSupportActionBar(main_user_toolbar)
        restoreNecessaryFlag(savedInstanceState)
        // The menu can only be loaded for a selected client. Otherwise client selection opens on
        // top, and its result reaches this screen through the clientSelected observer.
        if (mAccountManager.hasClientSelected) {
            viewModel.loadMenuOf(mAccountManager.clientSelected!!.id)
        } else openClientSelectActivity()
        // The intent is handled before the observers are attached. A deep link opened here clears
        // isNecessaryOpenFirstAccess, so a later firstAccess emission does not replace it.
        handleIntent(intent)
        setupViewModelObservers()
        supportFragmentManager.addOnBackStackChangedListener(this)
        // Registered for the whole life of the activity and removed in onDestroy.
        NotificationReceivedManager.registerReceiverToNotificationCountUpdated(this, receiverNotificationDeliveredCount)
    }

    private fun setupViewModelObservers() {
        viewModel.run {
            menu.observe(this@MainUserActivity, { showMenu(it) })
            error.observe(this@MainUserActivity, { handleMenuError(it) })
            firstAccess.observe(this@MainUserActivity, { openFirstAccess(it) })
            userProfile.observe(this@MainUserActivity, { updateUserProfile(it) })
            supportConfig.observe(this@MainUserActivity, { mountSupportConfig(it) })
            isLoadingState.observe(this@MainUserActivity, { loadingStateObserver(it) })
            clientSelected.observe(this@MainUserActivity, { updateClientDataSelected(it) })
        }
    }

    private fun restoreNecessaryFlag(savedInstanceState: Bundle?) {
        // Defaults to true on a first launch, when there is no saved bundle or no saved key.
        isNecessaryOpenFirstAccess = savedInstanceState?.getBoolean(STATE_NECESSARY_OPEN_FA, true) ?: true
    }

    override fun onStart() {
        super.onStart()
        updateBadgeOfNotification()
        NotificationReceivedManager.cancelAllNotificationDelivered()
    }

    override fun onResume() {
        super.onResume()
        // The result is ignored because an offline state already redirects to sign-in and finishes
        // the activity.
        checkUserCurrentState(intent)
        // An error snackbar created earlier is shown again after the activity returns to the
        // foreground.
        mErrorMessageSnackbar?.show()
        RemoteConfigHelper.instance.fetchRemoteConfig()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_NECESSARY_OPEN_FA, isNecessaryOpenFirstAccess)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationReceivedManager.unregisterReceiver(this, receiverNotificationDeliveredCount)
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        // Applies the same online check to intents delivered to an existing instance before acting
        // on them.
        if (!checkUserCurrentState(newIntent)) return
        newIntent?.let { handleIntent(it) }
    }

    /**
     * Se a ativity de Notificações fechou com o resultado OK
     * e existe a URL no intent, podemos alterar o client
     * selecionado e abrir a URL da notificação selecionada.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_OPEN_NOTIFICATIONS) resultFromNotificationActivity(resultCode, data)
    }

    private fun resultFromNotificationActivity(resultCode: Int, data: Intent?) {
        // Returned data is treated like a notification tap, so only its ERP URL matters.
        if (resultCode == Activity.RESULT_OK && data != null) handleActionOpenNotification(data)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main_user, menu)
        // The item is cached for later badge updates and refreshed at once with the stored count.
        mItemMenuOpenNotification = menu?.findItem(R.id.open_notification_activity_item_menu)
        updateBadgeOfNotification()
        return super.onCreateOptionsMenu(menu)
    }

    fun goToFirstAccess() {
        // Does nothing until the view model has loaded first access; key and url are then required
        // to be non-null.
        viewModel.firstAccess.value?.run { openContentFrom(key!!, url!!) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.open_notification_activity_item_menu -> {
            openNotificationActivity()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back is handled in order: close the drawer first, then go back inside module content,
        // then fall back to Util.onBackPressed.
        when {
            mainNavigationDrawer.isDrawerOpen() -> mainNavigationDrawer.closeDrawer()
            canPopBackStack() -> handlePopBackStack()
            else -> Util.onBackPressed(this)
        }
    }

    private fun canPopBackStack(): Boolean {
        // Gives false when first access is not loaded yet or no fragment is shown. Otherwise it
        // gives true only when the top fragment's tag differs from the first-access key; for
        // example, top "sales" with key "home" gives true. The inner return exits the whole
        // method.
        return viewModel.firstAccess.value?.run {
            val currentFragment = supportFragmentManager.fragments.lastOrNull()
            return currentFragment != null && currentFragment.tag != key
        } ?: false
    }

    private fun handlePopBackStack() {
        // The cast relies on the top fragment being a BaseModuleFragment. The fragment's own inner
        // history is consumed before the activity's back stack.
        val fragment = supportFragmentManager.fragments.last() as BaseModuleFragment
        if (fragment.canNavToBack()) fragment.navToBack()
        else when {
            // With one entry or none left, first access is reopened, so back ends at the
            // first-access screen instead of an empty container.
            supportFragmentManager.backStackEntryCount > 1 -> supportFragmentManager.popBackStack()
            else -> viewModel.firstAccess.value?.run { openContentFrom(key!!, url!!) }
        }
    }

    fun changeUserAccount(urlToSaved: Uri) {
        // The lambda runs once logout is confirmed and passes the given URL to sign-in, so the
        // next account can continue there.
        LoginService.requestLogoutConfirmation(this) {
            startSignInActivity(urlToSaved.toString())
            finish()
            false
        }
    }

    // Any state other than ONLINE sends the user to sign-in and carries the intent's URL, if there
    // is one.
    private fun checkUserCurrentState(currentIntent: Intent?): Boolean = when (mAccountManager.userState) {
        AccountManager.State.ONLINE -> true
        else -> {
            startSignInActivity(currentIntent?.dataString)
            finish()
            false
        }
    }

    private fun startSignInActivity(url: String?) {
        val intent = Intent(this, SignInActivity::class.java)
        // NEW_TASK together with CLEAR_TASK replaces the current task, so back from sign-in cannot
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        url?.let { intent.putExtra("si_url", it) }
        startActivity(intent)
    }

    private fun handleIntent(intent: Intent) = when (intent.action) {
        Intent.ACTION_VIEW -> handleActionView(intent)
        ACTION_OPEN_NOTIFICATION -> handleActionOpenNotification(intent)
        ACTION_OPEN_NOTIFICATIONS -> {
            // Clears the action on the activity's own intent so that a recreation, which passes
            // that intent to onCreate again, does not reopen the notification list.
            this.intent.action = null
            openNotificationActivity()
        }
        else -> Unit
    }

    private fun handleActionView(intent: Intent) {
        // Only URLs that carry ERP path components are opened; any other URL is silently ignored.
        intent.dataString?.let { url ->
            url.takeIf { SCUrlUtil.ErpPathComponents.hasErpPathComponents(it) }?.let { openContentFrom(url = it) }
        }
    }

    /**
     * Quando o usuário clica em uma notificação.
     */
    private fun handleActionOpenNotification(intent: Intent) {
        // Uses the same ERP-path check as ACTION_VIEW, so a notification URL outside the ERP is
        // ignored.
        intent.dataString?.let { url ->
            url.takeIf { SCUrlUtil.ErpPathComponents.hasErpPathComponents(it) }?.let { openContentFrom(url = it) }
        }
    }

    private fun openClientSelectActivity() {
        startActivity(Intent(this, ClientSelectActivity::class.java))
        overridePendingTransition(R.anim.slide_in_down_to_top, R.anim.no_change)
    }

    private fun openNotificationActivity() {
        // The chosen notification comes back through onActivityResult under RC_OPEN_NOTIFICATIONS.
        startActivityForResult(Intent(this, NotificationActivity::class.java), RC_OPEN_NOTIFICATIONS)
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_change)
    }

    private fun handleMenuError(error: ErrorObject?) {
        // Any earlier error is removed first, so a null error only clears the screen and a new one
        // never stacks on an old one.
        hideErrorMessage()
        error?.run { showErrorMessage(message, tryAgainBlock) }
    }

    private fun openFirstAccess(firstAccess: FirstAccess?) {
        // Opens the first-access screen only while no other content has been opened in this
        // activity.
        if (firstAccess != null && isNecessaryOpenFirstAccess)
            openContentFrom(firstAccess.key!!, firstAccess.url!!)
    }

    private fun mountSupportConfig(supportConfig: SupportConfig?) {
        // The support settings are written to the "supportConfig" preferences file so other
        // screens can read them; apply writes in the background.
        supportConfig ?: return
        getSharedPreferences("supportConfig", Context.MODE_PRIVATE).edit().also { editor ->
            editor.putBoolean("showWhatsapp", supportConfig.whatsapp)
            editor.putString("whatsappText", supportConfig.whatsappText)
            editor.putString("whatsappPhone", supportConfig.whatsappPhone)
            editor.apply()
        }
    }

    private fun updateUserProfile(userProfile: User?) {
        userProfile?.run {
            // Keeps the account manager and the drawer showing the same profile.
            mAccountManager.currentUser = this
            mainNavigationDrawer.currentUser = this
        }
    }

    private fun updateClientDataSelected(clientData: Client?) {
        mAccountManager.run {
            // The value is stored before hasClientSelected is read, so the check sees the new
            // client. A null client shows the permission dialog, which leads back to client
            // selection.
            clientSelected = clientData
            if (hasClientSelected) {
                setClientTheme(clientData?.config?.theme)
                mainNavigationDrawer.clientSelected = clientData
                // A null title makes the toolbar show the client name in place of a module title.
                setModuleTitle(null)
            } else showMessageHasNotPermissionOnClientSelected()
        }
    }

    private fun setClientTheme(theme: Client.Configuration.Theme?) {
        // The primary color is the fallback. A missing menu color, or one that Color.parseColor
        // rejects, such as "bluish", paints the app bar and drawer with it.
        val color = color(R.color.primary)
        val menuColorStr = theme?.menuBackgroundColor
        val menuColor = if (menuColorStr != null) {
            try {
                Color.parseColor(menuColorStr)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                color
            }
        } else color

        mainUserAppbar.setBackgroundColor(menuColor)
        mainNavigationDrawer.setBackgroundColor(menuColor)
    }

    private fun showMenu(menuList: List<Module>?) {
        // A null list leaves the current drawer menu unchanged.
        menuList?.let { mainNavigationDrawer.updateMenu(it) }
    }

    /**
     * Controla o estado do loading globalmente na Activity. Mostra o progresso no drawer e,
     * quando ainda não existe conteúdo, a ProgressBar sobre o container.
     */
    private fun loadingStateObserver(isLoading: Boolean?) {
        // A null state changes nothing. The content progress bar appears only when no fragment is
        // shown yet, so it never covers loaded content, but it is always hidden when loading ends.
        when (isLoading) {
            true -> {
                mainNavigationDrawer.showProgress()
                if (supportFragmentManager.fragments.isEmpty()) loadingContentProgressBar.visibility = View.VISIBLE
            }
            false -> {
                mainNavigationDrawer.hideProgress()
                loadingContentProgressBar.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * Uma mensagem de erro é mostrada. Se não existe
     * conteúdo a mensagem aparece em uma view sobreposta
     * ao container do conteúdo. A Snackbar de erro é sempre mostrada.
     */
    private fun showErrorMessage(message: String?, tryAgainBlock: (() -> Unit)?) {
        message ?: return
        // The overlay error view is built only when the container is empty; the snackbar is shown
        // in both cases.
        if (supportFragmentManager.fragments.isEmpty()) {
            mErrorMessageView = ErrorMessageView.builder(
                this, main_user_container, message, TryAgainAction(tryAgainBlock))
            mErrorMessageView!!.show()
        }
        // The snackbar is anchored to the window's content root and is indefinite, so it stays
        // until hideErrorMessage dismisses it.
        val layout: View = window.decorView.findViewById(android.R.id.content)
        mErrorMessageSnackbar = showErrorSnackbar(layout, message, Snackbar.LENGTH_INDEFINITE, getString(R.string.try_again_text), tryAgainBlock)
    }

    /**
     * Esconderá qualquer mensagem sobreposta em vigor.
     */
    private fun hideErrorMessage() {
        mErrorMessageView?.dismiss()
        mErrorMessageView = null
        mErrorMessageSnackbar?.dismiss()
        mErrorMessageSnackbar = null
    }

    /**
     * Verifica se o client da url é diferente do client selecionado.
     * Se for, seleciona o novo client e reabre a MainUserActivity com a url.
     *
     * @return true se precisar alterar o client
     */
    private fun changeClientSelectedIfNeeded(clientId: Long, url: String): Boolean = when {
        // Gives false only when the selected client has the URL's id. With no selection, or a
        // different id such as 7 against 9, it stores a Client(9) named after the app and starts
        // this activity again with the URL as ACTION_VIEW.
        mAccountManager.clientSelected?.let { it.id == clientId } ?: false -> false
        else -> {
            val intent = Intent(this, MainUserActivity::class.java)
                .setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            mAccountManager.clientSelected = Client(clientId, getString(R.string.app_name))
            startActivity(intent)
            true
        }
    }

    /**
     * Abre o controller informado pela [url].
     * Irá verificar se o cliente relativo a [url] é o mesmo do cliente selecionado.
     * Se o controller for o do First Access ([FirstAccess.url]), a pilha volta até ele ou é esvaziada
     * antes de carregá-lo como sendo a base da pilha de controllers.
     * Caso o controller já estiver sendo exito na tela, faremos apenas a chamada de [BaseModuleFragment.setNewUrl]
     * Caso não exista uma instância do controller na pilha ele será carregado.
     *
     * @param key a chave para reconhecimento do controller, como a [Module.key]
     * @param url a url com a rota para o controller. Poderá conter queries, usualmente são usadas como parâmetros para o controller.
     */
    fun openContentFrom(key: String? = null, url: String) {
        // The URL is parsed once into the client id and controller path that every branch below
        // uses.
        val pathComponents = SCUrlUtil.ErpPathComponents.generate(url)
        // When the client changes, the relaunched activity opens the URL, so this instance stops
        // here.
        if (changeClientSelectedIfNeeded(pathComponents.clientId, url)) return

        // Cleared before any branch runs, so a first-access emission arriving later cannot replace
        // what is opened here.
        markOpenFirstAccessUnnecessary()

        val moduleUrl = SCUrlUtil.formatWithErpPath(url, true)

        val fragmentNow = supportFragmentManager.fragments.lastOrNull() as? BaseModuleFragment
        // The fragment is created lazily, so it is only built on the branches that actually add
        // one.
        val newFragmentLazy = lazy { ModuleFragmentManager.instantiateModuleFragmentOf(this, key, moduleUrl) }
        val doOpenFragmentLazy = lazy(OpenModuleFragmentAction(supportFragmentManager, newFragmentLazy, this, key, moduleUrl, pathComponents))

        when {
            // When the same controller is already on top, it only receives the new URL and no
            // fragment is added.
            fragmentNow?.tag == pathComponents.controllerPath -> fragmentNow.setNewUrl(moduleUrl)
            // This branch is taken when the URL points at the first-access controller, which is
            // kept as the base of the stack.
            viewModel.firstAccess.value?.url?.endsWith(pathComponents.controllerPath) == true -> supportFragmentManager.run {
                val firstAccessFragment = findFragmentByTag(pathComponents.controllerPath)
                when {
                    firstAccessFragment != null -> {
                        // Flag 0 pops the entries above the existing first-access fragment and
                        // keeps that fragment.
                        popBackStack(firstAccessFragment.tag, 0)
                        (firstAccessFragment as BaseModuleFragment).setNewUrl(moduleUrl)
                    }
                    else -> {
                        // Flag 1 is POP_BACK_STACK_INCLUSIVE: it pops the bottom entry and
                        // everything above it, emptying the stack before first access is added as
                        // its base.
                        popBackStack(fragments.firstOrNull()?.tag, 1)
                        doOpenFragmentLazy.value.invoke()
                    }
                }
            }
            else -> doOpenFragmentLazy.value.invoke()
        }
    }

    private fun markOpenFirstAccessUnnecessary() {
        // Impede que o First Access seja aberto depois que um conteúdo já foi aberto.
        isNecessaryOpenFirstAccess = false
    }

    //region |>-------------------- Eventos do Drawer --------------------<|

    fun onDrawerRefresh() {
        viewModel.refreshMenu()
    }

    fun onDrawerLogoutClick() {
        LoginService.requestLogoutConfirmation(this)
    }

    fun onDrawerEditProfileClick() {
        Util.openWebActivity(this, SCUrlUtil.format("users/edit_info_user"))
    }

    fun onDrawerSelectClientClick() = openClientSelectActivity()

    fun onDrawerModuleClick(module: Module) {
        when {
            // Modules that can open inside the app go through openContentFrom. Others that have a
            // controller URL open in the browser with an auth-generated URL, and modules with
            // neither do nothing.
            module.canOpenInsideOfApp() -> openContentFrom(module.key, module.urlController!!)
            module.urlController != null -> Util.openBrowser(
                this, SCUrlUtil.Auth.generateWith(SCUrlUtil.formatWithErpPath(module.urlController)))
        }
    }

    fun onDrawerModuleLongClick(module: Module) {
        when (module.shortDescription) {
            null -> Unit
            else -> shortDescriptionToast = with(shortDescriptionToast) {
                this?.cancel()
                Toast.makeText(this@MainUserActivity, module.shortDescription, Toast.LENGTH_LONG).apply { show() }
            }
        }
    }

    private fun showMessageHasNotPermissionOnClientSelected() {
        AlertDialog.Builder(this).run {
            setTitle(R.string.error_has_not_permission_short_message)
            setMessage(R.string.error_has_not_permission_in_client_selected)
            // The dialog cannot be dismissed, so OK, which opens client selection again, is the
            // only way out.
            setCancelable(false)
            setPositiveButton(R.string.OK) { _, _ -> openClientSelectActivity() }
            show()
        }
    }

    //endregion

    private fun updateBadgeOfNotification(count: Int? = null) {
        // With no count given, the stored delivered count is used.
        val countNotification = count ?: NotificationReceivedManager.getNotificationDeliveredCount()
        // Examples: 12 gives "9+", 0 gives null, which clears the badge, and 5 gives "5".
        val text = when {
            countNotification > 9 -> "9+"
            countNotification == 0 -> null
            else -> countNotification.toString()
        }

        ActionItemBadge.update(this, mItemMenuOpenNotification, mItemMenuOpenNotification?.icon, ActionItemBadge.BadgeStyles.RED, text)
    }

    override fun onBackStackChanged() {
        // After any back stack change, the toolbar title and the drawer's highlighted module
        // follow the top fragment, matched by its tag.
        val fragment = supportFragmentManager.fragments.lastOrNull() as? BaseModuleFragment
        if (fragment != null) {
            setModuleTitle(fragment.title)
            fragment.tag?.let { mainNavigationDrawer.selectModule(null, it) }
        }
    }

    fun setModuleTitle(title: String?) {
        supportActionBar?.run {
            // A module title shows the client name as subtitle. Without a title, the client name
            // becomes the title, or the app name when no client is selected; "acme" is shown as
            // "Acme".
            if (title != null) {
                setTitle(title)
                val clientSelected = mAccountManager.clientSelected?.name
                subtitle = clientSelected?.capitalize()
            } else {
                val clientSelected = mAccountManager.clientSelected?.name?.capitalize()
                val appName = getString(R.string.app_name)
                setTitle(clientSelected ?: appName)
                setSubtitle(null)
            }
        }
    }

    private val receiverNotificationDeliveredCount: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, data: Intent?) {
            // A missing extra gives 0, which clears the badge; a null intent gives null, so the
            // stored count is read.
            val count = data?.extras?.getInt("notifications_delivered_count", 0)
            updateBadgeOfNotification(count)
        }
    }

    companion object {
        const val ACTION_OPEN_NOTIFICATION = "br.com.telridex.notification.action.OPEN_NOTIFICATION"
        const val ACTION_OPEN_NOTIFICATIONS = "br.com.telridex.notification.action.OPEN_NOTIFICATIONS"
        const val EXTRA_NOTIFICATION = "br.com.telridex.notification.extra.NOTIFICATION"
        const val EXTRA_NOTIFICATIONS = "br.com.telridex.notification.extra.NOTIFICATIONS"
        private const val STATE_NECESSARY_OPEN_FA = "is_necessary_open_first_access"
        /**
         * Matched in onActivityResult to pick out the notification screen's result.
         */
        private const val RC_OPEN_NOTIFICATIONS = 15
    }
}
