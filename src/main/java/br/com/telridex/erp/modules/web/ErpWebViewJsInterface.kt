/*
 * Receives calls from page JavaScript and forwards them to the listener and to the
 * MainUserActivity that owns the WebView. JavascriptInterface methods run off the main thread, so
 * each method does its work inside webView.post on the UI thread. If the listener has no WebView,
 * or the WebView's context is not a MainUserActivity, the call is dropped.
 */
package br.com.telridex.erp.modules.web

import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.util.SCUrlUtil

class ErpWebViewJsInterface(erpJsInterfaceListener: ErpJsInterfaceListener) {
    private val TAG = "ErpWebViewJsInterface"
    private val mListener = erpJsInterfaceListener

    interface ErpJsInterfaceListener {
        val currentUrl: String?
        val webView: WebView?

        fun onModalIsOpened(isOpened: Boolean)
        fun onUrlChanged(newUrl: String)
        fun onUrlUpdated(newUrl: String)
    }

    @JavascriptInterface fun erpWebViewUrlChanged(newUrl: String) {
        Log.i(TAG, "erpWebViewUrlChanged: $newUrl")

        val webView = mListener.webView ?: return
        val mainUserActivity = webView.context as? MainUserActivity ?: return

        webView.post {
            // The current URL is read inside post, so the comparison uses the value at the time
            // the task runs, not when JavaScript called.
            val currentUrl = mListener.currentUrl ?: return@post
            // A current URL that fails to parse gives a null route, which differs from any parsed
            // new route and so always reopens the content.
            val currentRoute = SCUrlUtil.ErpPathComponents.parse(currentUrl)
            // If the new URL cannot be parsed, the notification is ignored.
            val newRoute = SCUrlUtil.ErpPathComponents.parse(newUrl) ?: return@post

            // Só reabre o conteúdo quando a rota muda; caso contrário apenas atualiza a url
            if (currentRoute != newRoute) {
                mainUserActivity.openContentFrom(key = null, url = newUrl)
                mListener.onUrlChanged(newUrl = SCUrlUtil.formatWithErpPath(url = newUrl))
            } else {
                mListener.onUrlUpdated(newUrl = SCUrlUtil.formatWithErpPath(url = newUrl))
            }
        }
    }

    @JavascriptInterface fun erpWebViewSetLogout() {
        Log.i(TAG, "erpWebViewSetLogout")

        val currentUrl = mListener.currentUrl ?: return
        val webView = mListener.webView ?: return
        val mainUserActivity = webView.context as? MainUserActivity ?: return

        // The URL shown when logout is requested is passed to changeUserAccount as a Uri.
        webView.post { mainUserActivity.changeUserAccount(Uri.parse(currentUrl)) }
    }

    @JavascriptInterface fun erpWebViewModalIsOpened(isOpened: Boolean) {
        Log.i(TAG, "erpWebViewModalIsOpened $isOpened")
        val webView = mListener.webView ?: return

        webView.post { mListener.onModalIsOpened(isOpened) }
    }


    companion object {
        const val NAME = "android"
    }
}
