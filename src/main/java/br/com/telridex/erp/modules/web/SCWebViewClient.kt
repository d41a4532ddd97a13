/*
 * Controls navigation and error handling for an app WebView and reports page events to an optional
 * listener. Each navigation is checked against the host pattern built from
 * SecureUtil.allowedDomains. A rejected URL is blocked and reported through onUrlNotAllowed. A
 * failed main-frame load is reported with a localized message. The view is then sent to the
 * selected client's menu page, or to about:blank when there is no client or the menu itself
 * failed. Every listener method has an empty default, so callers override only what they need.
 */
package br.com.telridex.erp.modules.web

import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import br.com.telridex.BuildConfig
import br.com.telridex.R
import br.com.telridex.security.SecureUtil
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.util.SCUrlUtil

class SCWebViewClient(private val mListener: WebClientNotificationListener? = null) : WebViewClient() {
    private val TAG = "SCWebViewClient"

    interface WebClientNotificationListener {
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) { }
        fun onPageFinished(view: WebView?, url: String?) { }
        fun onReceivedError(failingUrl: String?, errorMessage: String?, errorCode: Int) { }
        fun onUrlNotAllowed(url: Uri?) { }
    }

    // Rebuilt on every access so it always reflects the current allowed domains:
    // the whole host must be an allowed domain or one of its subdomains
    private val mAllowedDomainRegex: Regex
        get() {
            // Escaping keeps dots literal, so an allowed "example.com" gives
            // (^|\.)(example\.com)$, which matches "app.example.com" but not "badexample.com".
            val domains = SecureUtil.allowedDomains.joinToString("|") { Regex.escape(it) }
            return Regex("(^|\\.)($domains)$")
        }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Log.i(TAG, "onPageStarted: url=$url")

        // handlerReceivedError loads about:blank as its last fallback, so that page is not
        // reported to the listener as a real page start.
        if (url == "about:blank")
            return

        mListener?.onPageStarted(view, url, favicon)

        // Remote WebView debugging is switched on only for the "telridex" build flavor.
        if (BuildConfig.FLAVOR == "telridex" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Log.i(TAG, "onPageFinished: url=$url")
        mListener?.onPageFinished(view, url)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        Log.i(TAG, "onReceivedError: method=${request?.method} | error=${error?.description} | code=${error?.errorCode} | url=${request?.url}")
        // Failed sub-resources such as images or scripts are only logged; a null request still
        // goes on to the fallback handling.
        if (request?.isForMainFrame == false) return
        // A missing error becomes code -1, which getResErrorMessage maps to the generic
        // unknown-network message.
        handlerReceivedError(view, request?.url?.toString(), error?.errorCode ?: -1)
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        Log.i(TAG, "onReceivedError: error=$description | code=$errorCode |  url=$failingUrl")
        handlerReceivedError(view, failingUrl, errorCode)
    }

    private fun handlerReceivedError(view: WebView?, failingUrl: String?, code: Int) {
        // The message is the localized text followed by the code, for example the timeout string
        // then " : -8" for ERROR_TIMEOUT.
        val errorMessage = "${view?.context?.getString(getResErrorMessage(code))} : $code"

        mListener?.onReceivedError(failingUrl, errorMessage, code)

        AccountManager.instance.let {
            val url = "gerenciar/menu?cliente_id=${it.clientSelected?.id}"
            // the menu page itself failing is not reloaded again
            if (it.clientSelected != null && failingUrl?.contains(url) != true) {
                // Any other failing page sends the user back to the selected client's menu.
                view?.loadUrl(SCUrlUtil.format(url))
            } else {
                view?.loadUrl("about:blank")
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        Log.i(TAG, "shouldOverrideUrlLoading: method=${request?.method} | url=${request?.url}")
        return shouldOverrideUrlLoadingHandler(request?.url)
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Log.i(TAG, "shouldOverrideUrlLoading: url=$url")
        return shouldOverrideUrlLoadingHandler(url?.let {
            Uri.parse(url)
        })
    }

    private fun shouldOverrideUrlLoadingHandler(uri: Uri?): Boolean {
        // Returning true makes the WebView drop the navigation, so a null URI is blocked as well
        // as a disallowed host.
        val shouldOverride = !(uri != null && isAllowedThisUrl(uri))

        if (shouldOverride) {
            mListener?.onUrlNotAllowed(uri)
        }

        return shouldOverride
    }

    private fun isAllowedThisUrl(url: Uri): Boolean {
        // URIs without a host, such as mailto: links, are treated as not allowed.
        return url.host?.let { mAllowedDomainRegex.containsMatchIn(it) } ?: false
    }

    /**
     * Maps WebViewClient error constants to string resources; any code not listed gets the generic
     * message.
     */
    private fun getResErrorMessage(errorCode: Int): Int {
        return when(errorCode) {
            ERROR_TIMEOUT -> R.string.error_timeout
            ERROR_HOST_LOOKUP -> R.string.error_network_failure_connection_with_server_message
            ERROR_FILE -> R.string.error_file_generic
            ERROR_FILE_NOT_FOUND -> R.string.error_file_not_found
            else -> R.string.error_network_unknown_message
        }
    }
}
