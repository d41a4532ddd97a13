/*
 * Hosts a WebView that opens an authenticated form of the module's url and acts as its web client
 * listener, chrome client listener, download listener and JavaScript-bridge listener. After the
 * view is created, the WebView and pull-to-refresh are configured first, and then the page is
 * either loaded fresh or restored from saved state. Page start and finish callbacks switch between
 * the progress views and the page, and load errors show an ErrorMessageView whose retry reloads.
 * Downloads ask for storage permission through Dexter on Android M and later, then go to
 * SCDownloadManager. URLs the web client refuses can be opened in another app after the user
 * confirms.
 */
package br.com.telridex.erp.modules.web

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.JsResult
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.appcompat.app.AlertDialog

import br.com.telridex.R
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.erp.modules.manager.BaseModuleFragment
import br.com.telridex.extensions.getUri
import br.com.telridex.extensions.showToastLong
import br.com.telridex.mvp.BaseContract
import br.com.telridex.network.download.SCDownloadManager
import br.com.telridex.util.SCUrlUtil
import br.com.telridex.util.Util
import br.com.telridex.view.ErrorMessageView
import br.com.telridex.view.drawer.MainNavigationDrawer

import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

import kotlinx.android.synthetic.main.fragment_web_view.*
import kotlinx.android.synthetic.main.fragment_web_view.view.*

class WebViewFragment : BaseModuleFragment(), BaseContract.View, SCWebViewClient.WebClientNotificationListener,
    SCWebChromeClient.ChromeClientNotificationListener, DownloadListener, ErpWebViewJsInterface.ErpJsInterfaceListener {

    // Lazy, so the fragment tag is read on the first log call and kept from then on.
    private val TAG: String by lazy { "WebViewFragment : $tag" }

    private val mWebClient: SCWebViewClient by lazy { SCWebViewClient(this) }
    // Lazy because it needs a context; it is first used in webViewConfiguration, after the
    // fragment is attached, and would throw on the !! if touched before attachment.
    private val mChromeClient: SCWebChromeClient by lazy { SCWebChromeClient(context!!, this, this) }
    // Non-null only while an error is on screen; hideErrorMessage clears it, so onResume retries
    // only a load that is still failing.
    private var errorMessageView: ErrorMessageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configurationViews()

        // A fresh start loads the authenticated URL; after recreation, restoreState brings back
        // the WebView history instead of reloading.
        if (savedInstanceState == null) {
            startLoadUrl()
        } else {
            webContainerWeb?.restoreState(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes the WebView's back/forward state into the same bundle that onViewCreated later
        // passes to restoreState.
        webContainerWeb?.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        webContainerWeb?.onResume()
        // If the last load failed and the error is still shown, returning to the fragment runs its
        // retry block, which reloads.
        errorMessageView?.tryAgainListener?.invoke()
    }

    override fun onPause() {
        super.onPause()
        webContainerWeb?.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the chrome client can finish any activity request it started itself.
        mChromeClient.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewUrl(newUrl: String) {
        // The argument is not used; startLoadUrl rebuilds the address from the fragment's url
        // property.
        startLoadUrl()
    }

    private fun startLoadUrl() {
        // The WebView never loads the raw url, only the form produced by SCUrlUtil.Auth.
        val authUrl = SCUrlUtil.Auth.generateWith(url, true)
        webContainerWeb?.loadUrl(authUrl)
    }

    private fun reloadWebView() {
        // Both pull-to-refresh and the error retry build the authenticated URL again rather than
        // calling WebView.reload.
        startLoadUrl()
    }

    //region WEB CONFIGURATION
    private fun configurationViews() {
        webViewConfiguration()
        swipeRefreshConfiguration()
    }

    private fun webViewConfiguration() {
        webContainerWeb?.apply {
            webViewClient = mWebClient
            webChromeClient = mChromeClient
            setDownloadListener(this@WebViewFragment)
            // Page scripts reach this fragment through ErpWebViewJsInterface.NAME, and their calls
            // arrive in the onUrlChanged, onUrlUpdated and onModalIsOpened callbacks below.
            addJavascriptInterface(ErpWebViewJsInterface(this@WebViewFragment), ErpWebViewJsInterface.NAME)

            settings.apply {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { cacheMode = WebSettings.LOAD_DEFAULT }
                allowFileAccess = true
                javaScriptEnabled = true
                domStorageEnabled = true
                displayZoomControls = false
                // Pages loaded from file URLs cannot read other local files or make cross-origin
                // requests.
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                // Zoom controls are enabled in every host activity except MainUserActivity.
                builtInZoomControls = (activity !is MainUserActivity)
                setAppCacheEnabled(true)
                setNeedInitialFocus(true)
                // With multiple windows enabled, window.open calls reach onCreateWindow, which
                // opens the URL in a separate web activity.
                setSupportMultipleWindows(true)
                val cachePath = activity!!.application.cacheDir.absolutePath
                setAppCachePath(cachePath)
            }
        }
    }

    private fun swipeRefreshConfiguration() {
        webSwipeRefresh?.apply {
            setOnRefreshListener { reloadWebView() }
            setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent)
        }
    }
    //endregion

    //region VIEW MANGER
    override fun showErrorMessage(message: String?, code: Int, tryAgainBlock: (() -> Unit)?) {
        // A new error view is built only when the root view is a ViewGroup; otherwise show()
        // re-shows whatever view was kept before, if there is one.
        if (view is ViewGroup) {
            errorMessageView = ErrorMessageView.builder(context!!, view as ViewGroup, message, tryAgainBlock)
        }
        errorMessageView?.show()
    }

    override fun hideErrorMessage() {
        errorMessageView?.dismiss()
        errorMessageView = null
    }

    override fun showProgress() {
        // The full-screen progress is only used when no pull-to-refresh is running
        if (view?.webSwipeRefresh?.isRefreshing != false) {
            view?.webSwipeRefresh?.isRefreshing = true
        } else {
            webContainerWeb?.setVisibility(View.GONE)
            view?.webProgress?.setVisibility(View.VISIBLE)
        }
    }

    override fun hideProgress() {
        // Clears both progress modes at once, whichever of them showProgress used.
        webContainerWeb?.setVisibility(View.VISIBLE)
        view?.webProgress?.setVisibility(View.GONE)
        view?.webSwipeRefresh?.isRefreshing = false
    }
    //endregion

    //region CHORM CLIENT
    override fun onReceivedTitle(title: String?) {
        this.title = title
    }

    override fun onCreateWindow(url: String?, isDialog: Boolean, isUserGesture: Boolean) {
        // isAdded guards the activity!! below against callbacks that arrive after detachment.
        if (isAdded && url != null) {
            Util.openWebActivity(activity!!, url)
        }
    }

    override fun onCreateJsAlert(url: String?, message: String?, result: JsResult?): AlertDialog.Builder {
        // The dialog cannot be cancelled by tapping outside it, so one of the buttons always
        // confirms or cancels the JsResult, which unblocks the waiting script.
        return createAlertDialog(message = message) {
            setPositiveButton(R.string.OK) { _, _ ->
                result?.confirm()
            }
            setNegativeButton(R.string.cancel) { _, _ ->
                result?.cancel()
            }
        }
    }

    override fun onCreateJsConfirm(url: String?, message: String?, result: JsResult?): AlertDialog.Builder {
        return createAlertDialog(message = message) {
            setPositiveButton(R.string.OK) { _, _ ->
                result?.confirm()
            }
            setNegativeButton(R.string.cancel) { _, _ ->
                result?.cancel()
            }
        }
    }
    //endregion

    //region DIALOGS
    private fun createAlertDialog(
        title: String? = null,
        message: String? = null,
        extraConfig: AlertDialog.Builder.() -> AlertDialog.Builder
    ): AlertDialog.Builder {
        // Every dialog made here cannot be dismissed by tapping outside it; extraConfig adds the
        // buttons, and the caller decides when to show the builder.
        val builder = AlertDialog.Builder(context!!)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
        return builder.extraConfig()
    }
    //endregion

    //region WEB CLIENT
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        showProgress()
        // A new page load removes any error shown for the previous one.
        hideErrorMessage()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Matches "gerenciar/" unless "menu" follows: ".../gerenciar/clientes" disables the drawer
        // indicator, but ".../gerenciar/menu" does not.
        if (Regex("gerenciar/(?!menu)").find(url ?: "") != null) {
            // The cast throws when the host is not MainUserActivity; the catch just prints the
            // message, and hideProgress still runs.
            try {
                (activity as MainUserActivity).findViewById<MainNavigationDrawer>(R.id.mainNavigationDrawer)
                    .myMainDrawer.isDrawerIndicatorEnabled = false
            } catch (e: Exception) {
                e.message.also { System.out.print(it) }
            }
        }
        hideProgress()
    }

    override fun onUrlNotAllowed(url: Uri?) {

        if (context == null) return

        // Removes the only_content flag before handing the address out, so
        // "page?only_content=true" becomes "page".
        val uri = url?.toString()?.replace(Regex("[&?]only_content=true"), "")?.getUri()

        val dialog = createAlertDialog(
            getString(R.string.want_to_open_this_page),
            uri.toString()
        ) {
            setPositiveButton(R.string.OK) { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            setNegativeButton(R.string.cancel, null)
        }
        dialog.show()
    }

    override fun onReceivedError(failingUrl: String?, errorMessage: String?, errorCode: Int) {
        // The retry block passed in here is the one that onResume also runs while the error is
        // still shown.
        showErrorMessage(errorMessage, errorCode) { reloadWebView() }
    }
    //endregion

    //region INTERFACES

    override val webView: WebView?
        get() = webContainerWeb

    override fun onUrlChanged(url: String) {
        // A URL change reported by the page is handled as a back step; when there is no history it
        // is ignored, and the URL argument is never used.
        if (webContainerWeb.canGoBack()) webContainerWeb.goBack()
    }

    override fun onUrlUpdated(url: String) {
        setNewUrl(url, false)
    }

    override fun onModalIsOpened(isOpened: Boolean) {
        // Pull-to-refresh is off while the page reports an open modal, so a downward swipe inside
        // the modal cannot reload the page.
        webSwipeRefresh?.isEnabled = !isOpened
    }

    override val currentUrl: String?
        get() = url
    //endregion

    //region DOWNLOAD LISTENER
    override fun onDownloadStart(
        url: String?,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long
    ) {
        Log.i(TAG, "onDownloadStart: url: $url")
        // Nothing happens when the fragment is detached or the MIME type is
        // application/octet-stream.
        if (isAdded && mimetype != "application/octet-stream") {

            // Storage permission is requested at runtime only on M and later; older versions
            // download straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(object : PermissionListener {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            downloadStart(url, contentDisposition, mimetype)
                        }

                        override fun onPermissionRationaleShouldBeShown(
                            permission: PermissionRequest,
                            token: PermissionToken
                        ) {
                            // The dialog either continues or cancels the pending Dexter request
                            // through the token.
                            showExplanationDialog(token, intArrayOf(R.string.explanation_write_external_storage_permission_to_download))
                        }

                        override fun onPermissionDenied(response: PermissionDeniedResponse) {
                            // If permission is denied, the host is closed unless it is
                            // MainUserActivity.
                            if (activity !is MainUserActivity) activity?.finish()
                        }

                    }).onSameThread().check()


            } else downloadStart(url, contentDisposition, mimetype)
        }
    }

    //region PERMISSION LISTENER

    /**
     * Downloads a file with the right name if it's possible
     * @param url is the url string of file
     * @param mimetype is the file mimetype
     * @param contentDisposition is the Content-Disposition header, from which the file name is taken
     */
    private fun downloadStart(url: String?, contentDisposition: String?, mimetype: String?) {
        // For `attachment; filename="a.pdf"; size=9`, the steps give `"a.pdf"; size=9`, then
        // `"a.pdf"`, then a.pdf; a header without filename= gives null.
        val fileName = contentDisposition?.takeIf { it.contains("filename=") }?.substringAfter("filename=")?.substringBefore(";")?.replace("\"", "")

        if (context == null || url == null) return

        activity?.let {
            it.showToastLong(
                "${context!!.getString(R.string.start_download_message)} - $fileName"
            )
        }
        // fileName and mimetype can be null here; only url and context have been checked.
        SCDownloadManager(context!!).startDownload(url, fileName, mimetype)
    }

    /**
     * Shows the dialog to ask permission.
     * @param token is the PermissionToken to continue a permission request.
     * @param explanationRes is res Int for the explanation message in dialog.
     * @param positiveAction is an optional action for the user in the positive dialog button.
     */
    private fun showExplanationDialog(
        token: PermissionToken? = null,
        explanationRes: IntArray,
        positiveAction: (() -> Unit)? = null
    ) {
        // Each string resource is formatted with the app name as its argument, and the results are
        // joined one per line.
        val message = explanationRes.joinToString(separator = "\n") {
            getString(it, getString(R.string.app_name))
        }
        // OK continues the Dexter request; every dismissal, including the one after an OK click,
        // calls cancelPermissionRequest.
        AlertDialog.Builder(context!!).setMessage(message)
            .setPositiveButton(R.string.OK) { _, _ ->
                token?.continuePermissionRequest()
                positiveAction?.invoke()
            }
            .setOnDismissListener { token?.cancelPermissionRequest() }
            .show()
    }
    //endregion
    //endregion
}
