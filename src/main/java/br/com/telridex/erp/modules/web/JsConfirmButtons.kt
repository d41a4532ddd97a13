/*
 * Adds OK and Cancel buttons to a dialog builder so they answer a WebView JavaScript confirm: OK
 * confirms the JsResult and Cancel cancels it. The builder is returned for chaining. With a null
 * result both buttons only close the dialog.
 */
package br.com.telridex.erp.modules.web

import android.content.DialogInterface
import android.webkit.JsResult

import androidx.appcompat.app.AlertDialog

import br.com.telridex.R

internal class JsConfirmButtons(private val result: JsResult?) : (AlertDialog.Builder) -> AlertDialog.Builder {

    override fun invoke(alertDialogBuilder: AlertDialog.Builder): AlertDialog.Builder {
        alertDialogBuilder.setPositiveButton(R.string.OK, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                result?.confirm()
            }
        })
        return alertDialogBuilder.setNegativeButton(R.string.cancel, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                result?.cancel()
            }
        })
    }

}
