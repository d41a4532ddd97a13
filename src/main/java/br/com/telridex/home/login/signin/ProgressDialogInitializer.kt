/*
 * Builds the sign-in wait dialog. Back and outside taps do not dismiss it. It shows the waiting
 * message, and its Cancel button asks the presenter to cancel the running request.
 */
package br.com.telridex.home.login.signin

import android.app.ProgressDialog
import android.content.DialogInterface

import br.com.telridex.R

internal class ProgressDialogInitializer(private val activity: SignInActivity) : () -> ProgressDialog {

    override fun invoke(): ProgressDialog {
        return ProgressDialog(activity).apply {
            setCancelable(false)
            setMessage(activity.getString(R.string.waiting_msg))
            setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel)) { _, _ ->
                activity.mPresenter.cancelRequest()
            }
        }
    }

}
