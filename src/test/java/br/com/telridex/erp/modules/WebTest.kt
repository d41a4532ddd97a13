/*
 * Drives the web module inside MainUserActivity and WebActivity under Robolectric, with the test
 * server on port 8089. firstAccess signs in as client 10 and returns the WebViewFragment the main
 * screen opens first, whose WebView the tests reach through the web extension. Each test then
 * plays the page's part by calling the fragment, its WebViewClient, its WebChromeClient or the
 * android JavaScript interface, and checks loads, dialogs, started activities, toasts and requests
 * to system services.
 */
package br.com.telridex.erp.modules

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import br.com.telridex.ErpTest
import br.com.telridex.R
import br.com.telridex.domain.Client
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.erp.modules.web.ErpWebViewJsInterface
import br.com.telridex.erp.modules.web.WebActivity
import br.com.telridex.erp.modules.web.WebViewFragment
import br.com.telridex.home.login.signin.SignInActivity
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.util.Util
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** Robolectric's WebView runs no pages: the page's part is done by calling the app's clients and interface. */
class WebTest : ErpTest() {

    private lateinit var main: MainUserActivity

    private fun firstAccess(): WebViewFragment {
        signIn()
        AccountManager.instance.clientSelected = Client(10, "Jardim")
        main = Robolectric.buildActivity(MainUserActivity::class.java).setup().get()
        waitFor { main.supportFragmentManager.fragments.isNotEmpty() }
        // The last fragment after start-up is taken as the module page; if it is anything else the
        // cast throws and the test fails.
        return main.supportFragmentManager.fragments.last() as WebViewFragment
    }

    private val WebViewFragment.web: WebView get() = requireView().findViewById(R.id.webContainerWeb)

    @Test
    fun theModulePageLoadsThroughTheBrowserLoginWithProgressTitleAndNewUrls() {
        val fragment = firstAccess()
        val web = fragment.web
        val loaded = shadowOf(web).lastLoadedUrl
        // The module page is not loaded directly: it goes through auth/login_browser, with the
        // client's module URL, gerenciar/cd/10/, percent-encoded in the url parameter.
        assertTrue(loaded.startsWith("http://localhost:8089/auth/login_browser?"))
        assertTrue(loaded.contains("url=http%3A%2F%2Flocalhost%3A8089%2Fgerenciar%2Fcd%2F10%2F"))
        assertTrue(web.settings.javaScriptEnabled)
        assertEquals(WebSettings.LOAD_DEFAULT, web.settings.cacheMode)
        // The page can call the app through an interface registered under the name android.
        assertTrue(shadowOf(web).getJavascriptInterface("android") is ErpWebViewJsInterface)

        // Page start shows the progress bar and page finish hides it again.
        shadowOf(web).webViewClient.onPageStarted(web, loaded, null)
        assertTrue(fragment.requireView().findViewById<View>(R.id.webProgress).isShown)
        shadowOf(web).webViewClient.onPageFinished(web, loaded)
        assertFalse(fragment.requireView().findViewById<View>(R.id.webProgress).isShown)

        // A title received from the page becomes the action bar title.
        shadowOf(web).webChromeClient.onReceivedTitle(web, "Avisos do condomínio")
        assertEquals("Avisos do condomínio", main.supportActionBar?.title)

        fragment.setNewUrl("http://localhost:8089/gerenciar/cd/10/01-2026/inicio?aba=2")
        // The new URL is loaded encoded inside another URL, so its query aba=2 appears as aba%3D2.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("aba%3D2"))
    }

    @Test
    fun otherSitesAskBeforeOpeningOutsideAndErrorsShowTheirMessage() {
        val fragment = firstAccess()
        val web = fragment.web
        val client = shadowOf(web).webViewClient
        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(web, "http://localhost:8089/gerenciar/cd/10/01-2026/avisos"))
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(web, "https://outro.example.com/pagina?only_content=true"))
        // The dialog is posted, so the main looper is idled before reading it; it shows the link
        // without its only_content parameter, and the positive button opens that link outside the
        // app.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("https://outro.example.com/pagina", dialogMessage())
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals("https://outro.example.com/pagina", shadowOf(main).nextStartedActivity.dataString)

        // a part of the page that fails to load leaves the page alone
        val image = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("http://localhost:8089/logo.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val page = shadowOf(web).lastLoadedUrl
        client.onReceivedError(web, image, null)
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        assertTrue(textsOf(main.window.decorView, R.id.error_message).isEmpty())

        @Suppress("DEPRECATION")
        client.onReceivedError(web, -8, "timeout", "http://localhost:8089/x")
        assertEquals(listOf("${main.getString(R.string.error_timeout)} : -8"), textsOf(main.window.decorView, R.id.error_message))
        val menu = shadowOf(web).lastLoadedUrl
        assertTrue(menu.contains("gerenciar/menu?cliente_id=10"))
        // the menu page failing in its turn is not loaded again and again
        @Suppress("DEPRECATION")
        client.onReceivedError(web, -2, "offline", menu)
        // Instead the WebView is sent to about:blank.
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun pageDialogsWindowsAndGeolocationGoThroughTheApp() {
        val fragment = firstAccess()
        val web = fragment.web
        val chrome = shadowOf(web).webChromeClient
        var confirmed = false
        // The JsResult's receiver records whether the page's confirm was accepted.
        val result = object : android.webkit.JsResult(android.webkit.JsResult.ResultReceiver { confirmed = it.result }) {}
        // The page's confirm appears as an app dialog with the page's text, and its positive
        // button confirms the JsResult.
        chrome.onJsConfirm(web, "http://localhost:8089/", "Excluir o aviso?", result)
        assertEquals("Excluir o aviso?", dialogMessage())
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(confirmed)

        var granted = false
        // Geolocation is granted to the page with no dialog pressed, as the callback gets allow
        // true at once.
        chrome.onGeolocationPermissionsShowPrompt("http://localhost:8089", GeolocationPermissions.Callback { _, allow, _ -> granted = allow })
        assertTrue(granted)

        // A new window from the page opens WebActivity on the window's URL.
        fragment.onCreateWindow("http://localhost:8089/relatorio.pdf", false, true)
        val window = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, window.component?.className)
        assertEquals("http://localhost:8089/relatorio.pdf", window.dataString)
    }

    @Test
    fun theJsInterfaceOpensNewRoutesUpdatesTheSameAndSignsOut() {
        val fragment = firstAccess()
        val js = shadowOf(fragment.web).getJavascriptInterface("android") as ErpWebViewJsInterface
        // A URL on the same route with another query updates the current fragment's url in place,
        // leaving one fragment.
        js.erpWebViewUrlChanged("http://localhost:8089/gerenciar/cd/10/01-2026/inicio?aba=3")
        waitFor { fragment.url.contains("aba=3") }
        assertEquals(1, main.supportFragmentManager.fragments.size)

        // A different route opens a fragment of its own, tagged avisos.
        js.erpWebViewUrlChanged("http://localhost:8089/gerenciar/cd/10/01-2026/avisos")
        waitFor { main.supportFragmentManager.fragments.any { it.tag == "avisos" } }

        // While a page modal is open, pull to refresh is disabled.
        js.erpWebViewModalIsOpened(true)
        waitFor { !fragment.requireView().findViewById<View>(R.id.webSwipeRefresh).isEnabled }

        // Signing out is confirmed in a dialog; the positive button starts SignInActivity with the
        // module URL in EXTRA_URL.
        js.erpWebViewSetLogout()
        waitFor { dialogMessage() != null }
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        val signIn = nextStarted(main)
        assertEquals(SignInActivity::class.java.name, signIn.component?.className)
        assertTrue(signIn.getStringExtra(SignInActivity.EXTRA_URL)!!.contains("gerenciar/cd/10/"))
    }

    @Test
    fun aDownloadAsksForStorageAndGoesToTheDownloadManager() {
        val fragment = firstAccess()
        // With storage permission already granted, the download goes straight on.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        fragment.onDownloadStart("http://localhost:8089/boleto.pdf", "agent", "attachment; filename=\"boleto.pdf\"", "application/pdf", 10)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The toast names the file taken from the Content-Disposition header.
        assertEquals("${main.getString(R.string.start_download_message)} - boleto.pdf", ShadowToast.getTextOfLatestToast())
        val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        // Request ids 0 to 2 are probed and exactly one request must be found, the one for the
        // boleto URL.
        val request = (0L..2L).mapNotNull { downloads.getRequest(it) }.single()
        assertEquals("http://localhost:8089/boleto.pdf", shadowOf(request).uri.toString())
    }

    @Test
    fun anImageUploadOffersTheCameraThroughTheAppsFileProvider() {
        val fragment = firstAccess()
        // public folders sit in the external storage, as on a device
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).parentFile!!.toPath())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        // Returning true tells the WebView the app will answer the file request.
        assertTrue(shadowOf(fragment.web).webChromeClient.onShowFileChooser(fragment.web, { }, params))
        waitFor { shadowOf(main).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_CHOOSER }
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        @Suppress("DEPRECATION")
        val camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        @Suppress("DEPRECATION")
        assertEquals("content", camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.scheme)

        // from Android 13 storage is never granted, and the system's picker doesn't need it
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(fragment.web).webChromeClient.onShowFileChooser(fragment.web, { }, params)
        // Missing storage permission goes through Dexter's permission activity; denying everything
        // there still leads to the chooser.
        val ask = Robolectric.buildActivity(DexterActivity::class.java, nextStarted(main)).setup().get()
        val request = shadowOf(ask).lastRequestedPermission
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { PackageManager.PERMISSION_DENIED }.toIntArray())
        waitFor { shadowOf(main).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_CHOOSER }
    }

    @Test
    fun theWebScreenShowsThePageUnderTheClientsColourAndUpClosesIt() {
        firstAccess()
        // The client's theme colour is set before WebActivity is built.
        AccountManager.instance.clientSelected = Client(10, "Jardim", config = Client.Configuration(Client.Configuration.Theme("#2E7D32")))
        Util.openWebActivity(main, "http://localhost:8089/users/edit_info_user")
        val screen = Robolectric.buildActivity(WebActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The app bar is painted #2E7D32 with full alpha, which is 0xFF2E7D32.
        assertEquals(0xFF2E7D32.toInt(), (screen.findViewById<View>(R.id.webAppbar).background as android.graphics.drawable.ColorDrawable).color)
        val page = screen.supportFragmentManager.fragments.single() as WebViewFragment
        assertEquals("http://localhost:8089/users/edit_info_user", page.url)
        // The home button finishes the activity.
        screen.onOptionsItemSelected(org.robolectric.fakes.RoboMenuItem(android.R.id.home))
        assertTrue(screen.isFinishing)
    }
}
