/*
 * Cancels the pending Dexter permission request when the explanation dialog is dismissed; a null
 * token makes dismissal do nothing.
 */
package br.com.telridex.erp.modules.web

import android.content.DialogInterface

import com.karumi.dexter.PermissionToken

internal class ExplanationDismissListener(private val token: PermissionToken?) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        token?.cancelPermissionRequest()
    }

}
