/*
 * Positive button of the permission explanation dialog. With a Dexter token it resumes the
 * permission request; otherwise it runs the optional fallback action, if one is given.
 */
package br.com.telridex.erp.modules.web

import android.content.DialogInterface

import com.karumi.dexter.PermissionToken

internal class ExplanationPositiveClickListener(
    private val token: PermissionToken?,
    private val positiveAction: (() -> Unit)?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (token != null) {
            token.continuePermissionRequest()
        } else {
            positiveAction?.invoke()
        }
    }

}
