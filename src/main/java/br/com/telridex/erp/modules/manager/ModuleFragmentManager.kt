/*
 * Chooses and creates the fragment for a module. The enum maps a key or URL to a fragment class.
 * instantiateModuleFragmentOf then stores the URL in the arguments under URL_ARGS, which
 * BaseModuleFragment reads in onAttach. Native modules listed as disabled in remote config open as
 * the web view instead.
 */
package br.com.telridex.erp.modules.manager

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import br.com.telridex.erp.modules.portaria.botoeira.BotoeiraFragment
import br.com.telridex.erp.modules.portaria.qrcode.QRCodeFragment
import br.com.telridex.erp.modules.web.WebViewFragment
import br.com.telridex.util.RemoteConfigHelper

object ModuleFragmentManager {
    const val URL_ARGS = "mfm_url"

    fun instantiateModuleFragmentOf(context: Context,
                                    key: String? = null,
                                    url: String,
                                    withArgs: Bundle = Bundle()
    ): BaseModuleFragment {
        val reference = SCModuleFragmentReference.valueOf(key, url)
        // The given Bundle is changed in place.
        withArgs.putString(URL_ARGS, url)
        return Fragment.instantiate(context, reference.fragClass.name, withArgs) as BaseModuleFragment
    }

    enum class SCModuleFragmentReference(
            val urlController: String, // key da URL para identificar módulo nativo.
            val fragClass: Class<out BaseModuleFragment>
    ) {
        WEB_VIEW("web_view", WebViewFragment::class.java),
        QRCODE("portaria/qrcodes", QRCodeFragment::class.java),
        BOTOEIRA("abrirBotoeira", BotoeiraFragment::class.java);

        /**
         * The lowercase enum name, e.g. qrcode for QRCODE, used both for key matching and for the
         * remote disabled list.
         */
        val key: String by lazy {
            name.toLowerCase()
        }

        companion object {
            fun valueOf(key: String?, urlController: String): SCModuleFragmentReference {
                // The first match in declaration order wins. A URL matches when its part before
                // '?' contains the controller, e.g. 'app/portaria/qrcodes?id=1' gives QRCODE.
                // WEB_VIEW is checked first, so a 'web_view' key or a URL containing 'web_view'
                // gives it.
                val nativeModuleFragment = values().firstOrNull {
                    it.key == key || urlController.substringBefore("?").contains(it.urlController)
                }

                // Unmatched or remotely disabled modules fall back to WEB_VIEW.
                if (nativeModuleFragment == null || RemoteConfigHelper.instance.parameters.getNativeModulesDisabled().contains(nativeModuleFragment.key)) {
                    return WEB_VIEW
                }

                return nativeModuleFragment
            }
        }
    }
}
