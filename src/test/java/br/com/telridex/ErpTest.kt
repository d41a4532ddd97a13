package br.com.telridex

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.home.login.signin.SignInActivity
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.system.device.DeviceDAO
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import erpserver.ErpServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Base of the tests: the real App under Robolectric and a fresh stand-in ERP server for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ErpTest {

    lateinit var server: ErpServer
    val app: App get() = App.instance

    @Before
    fun startServer() {
        server = ErpServer().start()
    }

    @After
    fun cleanUp() {
        // Saved account and device data would otherwise leak into the next test's sign-in state.
        AccountManager.instance.cleanAllDataSaved()
        DeviceDAO.Local.deleteDeviceData(app)
        // Firebase keeps its apps in a static registry; clearing it lets the next test initialise
        // Firebase again.
        FirebaseApp.clearInstancesForTest()
        // the snackbar queue is static: a snackbar of an ended test, whose hiding never ends, would hold the next back
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        server.stop()
    }

    /** Runs the main looper until [condition] holds, while the server and timers work. */
    fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // idle() runs every due main-looper task, including posted responses, before each
            // check.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The short sleep gives background threads, such as the server and network calls, time
            // to progress between idles.
            Thread.sleep(10)
        }
        // A timeout fails the test instead of letting it go on with the condition unmet.
        fail("condition not met in $timeoutMs ms")
    }

    /** The next activity [from] started, once it has started one. */
    fun nextStarted(from: Activity): Intent {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        // This call removes the intent from the queue, unlike the peek used while waiting.
        return shadowOf(from).nextStartedActivity
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** The message of the dialog on screen. */
    fun dialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Presses a button of the alert dialog on screen. */
    fun pressDialog(which: Int) {
        // Both AppCompat and framework alert dialogs are handled; any other kind is silently
        // ignored.
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> dialog.getButton(which).performClick()
            is android.app.AlertDialog -> dialog.getButton(which).performClick()
        }
        // Idling runs the work the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text of the snackbar shown in [activity]. */
    fun snackbarText(activity: Activity): String? {
        // Idle first, so that a snackbar posted to the looper is already in the view tree.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
    }

    /** The texts of the views with [id] under [view], laid out. */
    fun textsOf(view: View, id: Int): List<String> = when {
        // Visibility is not checked here: hidden views with the id count too.
        view.id == id && view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it), id) }
        else -> emptyList()
    }

    /** Pulls [swipe] to refresh, as the user's gesture does. */
    fun pullToRefresh(swipe: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** The app's service that Firebase hands messages and tokens to: the one the package manager resolves. */
    fun messagingService(): FirebaseMessagingService {
        // Resolved through the package manager, so the test uses whichever service the manifest
        // declares for this action.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        @Suppress("UNCHECKED_CAST")
        val service = Class.forName(app.packageManager.resolveService(intent, 0)!!.serviceInfo.name) as Class<FirebaseMessagingService>
        // setupService runs the service's onCreate, as the system does before delivering anything.
        return Robolectric.setupService(service)
    }

    /** Puts the app's process in the foreground or in the background. */
    fun inForeground(foreground: Boolean) {
        val manager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only this process is listed, and its importance decides whether the app counts as being
        // in the foreground.
        shadowOf(manager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName, 1, null).apply {
            importance = if (foreground) ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            else ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
    }

    /** Delivers a push message with [data], as Firebase does. */
    fun push(vararg data: Pair<String, String>) =
        messagingService().onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf(*data)).build())

    /** Signs in through the sign-in screen, as the user does; returns the intent of the main screen. */
    fun signIn(email: String = "maria@condominio.com.br", password: String = "segredo123"): Intent {
        // A fresh SignInActivity on each call; the default credentials must be ones the test
        // server accepts.
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        type(activity, R.id.sign_in_email_field, email)
        type(activity, R.id.sign_in_password_field, password)
        click(activity, R.id.sign_in_email_pass_submit)
        val next = nextStarted(activity)
        // check throws IllegalStateException, naming the intent, when sign-in does not lead to the
        // main screen.
        check(next.component?.className == MainUserActivity::class.java.name) { "not signed in: $next" }
        return next
    }
}
