/*
 * Sits between the sign-in view and SignInModel, forwarding sign-in, cancel and UI-state calls in
 * both directions. Email/password sign-in is first checked against Android's email pattern, so an
 * invalid address never reaches the model.
 */
package br.com.telridex.home.login.signin

import android.content.Context
import android.util.Patterns

import br.com.telridex.R
import br.com.telridex.domain.User

class SignInPresenter(view: SignInContract.View, context: Context) : SignInContract.Presenter {

    override val mContext = context

    private val mView = view

    /**
     * Lazy, so the model receives this presenter only on first use, after construction has
     * finished.
     */
    private val mModel by lazy { SignInModel(this) }

    override fun isEmailValid(email: String): Boolean {
        // matches requires the whole string to fit the pattern, so an email merely containing a
        // valid address fails.
        return email matches Patterns.EMAIL_ADDRESS.toRegex()
    }

    override fun doSignInGoogle(accessToken: String) {
        mModel.doSignInGoogle(accessToken)
    }

    override fun doSignInFacebook(accessToken: String) {
        mModel.doSignInFacebook(accessToken)
    }

    override fun doSignInWith(email: String, password: String) {
        if(isEmailValid(email)) {
            mModel.doSignInWith(email, password)
        } else {
            // Shows the localized invalid-email text with code -999 instead of starting a request.
            hideProgress()
            showErrorMessage(mContext.getString(R.string.error_insert_email_valid), -999, null)
        }
    }

    override fun onSignInSuccessResponse(user: User?) {
        mView.onSignInSuccessResponse(user)
    }

    override fun cancelRequest() {
        mModel.cancelRequest()
    }

    override fun showErrorMessage(message: String?, code: Int, tryAgainBlock: (() -> Unit)?) {
        mView.showErrorMessage(message, code, tryAgainBlock)
    }

    override fun hideErrorMessage() {
        mView.hideErrorMessage()
    }

    override fun showProgress() {
        mView.showProgress()
    }

    override fun hideProgress() {
        mView.hideProgress()
    }

}
