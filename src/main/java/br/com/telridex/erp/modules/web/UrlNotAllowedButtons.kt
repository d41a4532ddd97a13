/*
 * Fills a dialog builder with Yes and No buttons for a URL the web screen will not load. Yes hands
 * the URI to whatever app handles a VIEW intent. Both answers then close the host activity unless
 * it is the main user screen.
 */
package br.com.telridex.erp.modules.web

import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

import br.com.telridex.R
import br.com.telridex.erp.main.MainUserActivity

internal class UrlNotAllowedButtons(private val fragment: WebViewFragment, private val uri: Uri) : (AlertDialog.Builder) -> AlertDialog.Builder {

    override fun invoke(alertDialogBuilder: AlertDialog.Builder): AlertDialog.Builder {
        // Closes the host activity unless it is the main user screen
        val finishActivityIfNeeded: () -> Unit = {
            if (fragment.activity !is MainUserActivity) {
                val activity = fragment.activity
                activity?.finish()
            }
        }

        alertDialogBuilder.setPositiveButton(R.string.yes) { _, _ ->
            val activity = fragment.activity
            // The fragment may already be detached; then no intent is started, but the close step
            // below still runs.
            if (activity != null) {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
            }
            finishActivityIfNeeded()
        }
        return alertDialogBuilder.setNegativeButton(R.string.no) { _, _ ->
            finishActivityIfNeeded()
        }
    }

}
