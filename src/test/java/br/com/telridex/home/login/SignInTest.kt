/*
 * Robolectric tests cover the login carousel and the sign-in screen against the local test server.
 * They check email-and-password sign-in with its checks, the automatic ACTION_SIGN_IN path, the
 * password reset, the Google and Facebook token callbacks on the presenter, and sign-out. Sign-out
 * is tested with the server up and with it down, where the device destroy is kept in shared
 * preferences and sent on the next check.
 */
package br.com.telridex.home.login

import android.content.DialogInterface
import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.viewpager.widget.ViewPager
import br.com.telridex.ErpTest
import br.com.telridex.R
import br.com.telridex.domain.Device
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.erp.notification.NotificationDAO
import br.com.telridex.extensions.sha2
import br.com.telridex.home.form.HasNotAccountActivity
import br.com.telridex.home.form.testsystem.TestSystemRegisterActivity
import br.com.telridex.home.login.signin.SignInActivity
import br.com.telridex.home.login.signup.SignUpActivity
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.system.device.DeviceService
import br.com.telridex.view.PagerIndicatorView
import erpserver.ErpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SignInTest : ErpTest() {

    /**
     * A null intent leaves Robolectric to build its default intent.
     */
    private fun signInScreen(intent: Intent? = null) =
        Robolectric.buildActivity(SignInActivity::class.java, intent).setup().get()

    @Test
    fun theLoginScreenShowsTheCarouselAndItsButtonsOpenEachScreen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The carousel has 5 pages, while the indicator shows 3 dots.
        assertEquals(5, login.findViewById<ViewPager>(R.id.login_description_modules).adapter!!.count)
        val indicator = login.findViewById<PagerIndicatorView>(R.id.login_pager_indicator)
        assertEquals(3, indicator.indicatorCount)
        var tapped = -1
        indicator.onIndicatorClickListener = { tapped = it }
        // The count is set again after the listener is attached. Then the third dot in the first
        // child group is clicked, and the listener receives index 2.
        indicator.indicatorCount = 3
        ((indicator.getChildAt(0) as android.view.ViewGroup).getChildAt(2)).performClick()
        assertEquals(2, tapped)
        mapOf(R.id.btn_morador to SignUpActivity::class.java, R.id.login_sign_in to SignInActivity::class.java,
            R.id.login_has_not_account to HasNotAccountActivity::class.java,
            R.id.login_test_system_register to TestSystemRegisterActivity::class.java).forEach { (button, screen) ->
            click(login, button)
            // nextStartedActivity takes the started intents in order, so each click is checked
            // against its own start only.
            assertEquals(screen.name, shadowOf(login).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun submitIsEnabledOnlyWithBothFieldsFilled() {
        val screen = signInScreen()
        val submit = screen.findViewById<android.view.View>(R.id.sign_in_email_pass_submit)
        // Submit stays disabled until both email and password hold text.
        assertFalse(submit.isEnabled)
        type(screen, R.id.sign_in_email_field, "maria@condominio.com.br")
        assertFalse(submit.isEnabled)
        type(screen, R.id.sign_in_password_field, "x")
        assertTrue(submit.isEnabled)
    }

    @Test
    fun aMalformedEmailIsRefusedWithoutCallingTheServer() {
        val screen = signInScreen()
        type(screen, R.id.sign_in_email_field, "maria-at-condominio")
        type(screen, R.id.sign_in_password_field, "segredo123")
        click(screen, R.id.sign_in_email_pass_submit)
        // The bad address is refused locally, and no device reaches the server.
        assertEquals(screen.getString(R.string.error_insert_email_valid), dialogMessage())
        assertTrue(server.devices.isEmpty())
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val screen = signInScreen()
        type(screen, R.id.sign_in_email_field, "maria@condominio.com.br")
        type(screen, R.id.sign_in_password_field, "errada")
        click(screen, R.id.sign_in_email_pass_submit)
        // The server's message is shown word for word, and no user is stored.
        waitFor { dialogMessage() == "Senha incorreta" }
        assertNull(AccountManager.instance.currentUser)
    }

    @Test
    fun aGoodPasswordStoresUserDeviceAndNotificationsAndOpensTheMainScreenOnTheUrl() {
        val url = "https://localhost/gerenciar/cd/10/01-2026/avisos"
        val screen = signInScreen(Intent().putExtra(SignInActivity.EXTRA_URL, url))
        type(screen, R.id.sign_in_email_field, "maria@condominio.com.br")
        type(screen, R.id.sign_in_password_field, "segredo123")
        click(screen, R.id.sign_in_email_pass_submit)

        val main = nextStarted(screen)
        assertEquals(MainUserActivity::class.java.name, main.component?.className)
        assertEquals(Intent.ACTION_VIEW, main.action)
        // The flags must equal exactly NEW_TASK | CLEAR_TASK, so adding any other flag fails this
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        // The URL passed as EXTRA_URL becomes the main screen's ACTION_VIEW data.
        assertEquals(url, main.dataString)
        assertEquals("Maria Souza", AccountManager.instance.currentUser?.name)
        // The device token stored locally equals the user_token of the single device the server
        // registered.
        assertEquals(server.devices.single()["user_token"].asString, Device.getCurrent(app).userToken)
        var cached = emptyList<String>()
        NotificationDAO.Local.getNotificationListFromCache(app) { list -> cached = list.map { it.id } }
        // Signing in fills the notification cache with the server's list, here only n1.
        assertEquals(listOf("n1"), cached)
    }

    @Test
    fun theUserTokenIsDerivedFromTheDeviceUserTokenAndTheUserSalt() {
        signIn()
        val deviceUserToken = Device.getCurrent(app).userToken!!
        // The account token is the sha2 of the fixed salt string followed by the device user
        // token.
        assertEquals("user-salt-dev$deviceUserToken".sha2(), AccountManager.instance.currentUser?.token)
    }

    @Test
    fun theSignInActionWithEmailAndPasswordSignsInByItself() {
        // ACTION_SIGN_IN with the email and password extras signs in with no typing or click.
        val screen = signInScreen(Intent(SignInActivity.ACTION_SIGN_IN)
            .putExtra(SignInActivity.EXTRA_USER_EMAIL, "joao@condominio.com.br")
            .putExtra(SignInActivity.EXTRA_USER_PASSWORD, "joao2024"))
        assertEquals(MainUserActivity::class.java.name, nextStarted(screen).component?.className)
        assertEquals("joao@condominio.com.br", AccountManager.instance.currentUser?.email)
    }

    @Test
    fun forgotPasswordChecksTheEmailAndShowsTheServersAnswer() {
        val screen = signInScreen()
        type(screen, R.id.sign_in_email_field, "sem-arroba")
        click(screen, R.id.sign_in_forgot_password)
        // A malformed email is refused locally before any reset request.
        assertEquals(screen.getString(R.string.error_insert_email_valid), dialogMessage())

        type(screen, R.id.sign_in_email_field, "maria@condominio.com.br")
        click(screen, R.id.sign_in_forgot_password)
        waitFor { snackbarText(screen) == screen.getString(R.string.forgot_password_success_msg) }

        type(screen, R.id.sign_in_email_field, "ninguem@condominio.com.br")
        click(screen, R.id.sign_in_forgot_password)
        // An unknown email gets the server's own message in the snackbar.
        waitFor { snackbarText(screen) == "Não encontramos o e-mail ninguem@condominio.com.br" }
    }

    @Test
    fun googleAndFacebookTokensSignInThroughTheServerCallbacks() {
        val google = signInScreen()
        // The presenter is called directly with a token that the test server maps to an account,
        // skipping the Google SDK screens.
        google.mPresenter.doSignInGoogle("google-token-maria")
        assertEquals(MainUserActivity::class.java.name, nextStarted(google).component?.className)
        assertEquals("maria@condominio.com.br", AccountManager.instance.currentUser?.email)

        // Stored data is cleared so the Facebook sign-in starts with no user.
        AccountManager.instance.cleanAllDataSaved()
        val facebook = signInScreen()
        facebook.mPresenter.doSignInFacebook("facebook-token-joao")
        assertEquals(MainUserActivity::class.java.name, nextStarted(facebook).component?.className)
        assertEquals("joao@condominio.com.br", AccountManager.instance.currentUser?.email)

        val refused = signInScreen()
        refused.mPresenter.doSignInGoogle("token-forjado")
        // A token the server does not know shows the server's message in a dialog.
        waitFor { dialogMessage() == "Token de acesso inválido" }

        // the SDKs' own screens: the buttons hand over to them
        click(refused, R.id.sign_in_social_google)
        // The buttons only start the SDKs' activities for result, and each is checked by class
        // name.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
            shadowOf(refused).nextStartedActivityForResult.intent.component?.className)
        click(refused, R.id.sign_in_social_facebook)
        assertEquals("com.facebook.FacebookActivity", shadowOf(refused).nextStartedActivityForResult.intent.component?.className)
    }

    /**
     * A messaging token is set before signing in. The intent that signIn() returns starts the main
     * screen, and the drawer's logout button is confirmed in the dialog.
     */
    private fun signOutFromTheDrawer(): MainUserActivity {
        messagingService().onNewToken("fcm-token-1")
        val main = Robolectric.buildActivity(MainUserActivity::class.java, signIn()).setup().get()
        main.findViewById<android.view.View>(R.id.header_logout_button).performClick()
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        return main
    }

    @Test
    fun signOutDestroysTheDeviceKeepsTheEmailAndOpensTheLoginScreen() {
        val main = signOutFromTheDrawer()
        waitFor { server.devices.isEmpty() }
        assertNull(AccountManager.instance.currentUser)
        assertNull(Device.getCurrent(app).userToken)
        assertEquals(LoginActivity::class.java.name, nextStarted(main).component?.className)

        val suggestions = signInScreen().findViewById<AutoCompleteTextView>(R.id.sign_in_email_field).adapter as ArrayAdapter<*>
        // Sign-out keeps the email as the first suggestion on the sign-in field.
        assertEquals("maria@condominio.com.br", suggestions.getItem(0))
    }

    @Test
    fun signOutWithoutTheServerKeepsTheDestroyPendingUntilTheNextStart() {
        val device = server.devices.let { server.stop(); it }
        val offline = ErpServer()
        server = offline
        // the server that signed in is down: sign in on one, sign out with it gone
        offline.start()
        messagingService().onNewToken("fcm-token-2")
        val main = Robolectric.buildActivity(MainUserActivity::class.java, signIn()).setup().get()
        // Stopped before logout, so the device destroy cannot reach the server.
        offline.stop()
        main.onDrawerLogoutClick()
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        // The failed destroy is kept under this key in the pending shared preferences.
        waitFor { app.getSharedPreferences("br.com.telridex.pending_preferences", 0).contains("pending_device_destroy_list_key") }

        offline.start()
        // The device is still registered after the server restarts.
        assertEquals(1, offline.devices.size)
        DeviceService(app).checkIfHasAnyPending()
        waitFor { offline.devices.isEmpty() }
        // Once checkIfHasAnyPending sends the destroy, the device is gone and the pending key is
        // removed.
        waitFor { !app.getSharedPreferences("br.com.telridex.pending_preferences", 0).contains("pending_device_destroy_list_key") }
        assertTrue(device.isEmpty())
    }
}
