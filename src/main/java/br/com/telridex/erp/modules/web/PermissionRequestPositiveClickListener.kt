/*
 * Continues a pending Dexter permission request on the dialog's positive button; the optional
 * fallback action runs only when no token was given.
 */
package br.com.telridex.erp.modules.web

import android.content.DialogInterface

import com.karumi.dexter.PermissionToken

internal class PermissionRequestPositiveClickListener(
    private val token: PermissionToken?,
    private val positiveAction: (() -> Unit)?
) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        token?.continuePermissionRequest()
            ?: run { positiveAction?.invoke() }
    }
}
