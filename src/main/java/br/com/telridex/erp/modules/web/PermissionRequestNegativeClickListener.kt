/*
 * Cancels a pending Dexter permission request when the dialog's negative button is pressed, and
 * does nothing without a token.
 */
package br.com.telridex.erp.modules.web

import android.content.DialogInterface

import com.karumi.dexter.PermissionToken

internal class PermissionRequestNegativeClickListener(
    private val token: PermissionToken?
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        token?.cancelPermissionRequest()
    }
}
