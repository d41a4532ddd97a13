/*
 * Performs sign-in requests through LoginService and reports the results back to the presenter.
 * Each public sign-in method funnels into doSignIn, which shows progress, clears old errors and
 * then dispatches by sign-in type with two shared callbacks. The success callback stores the
 * returned user, device and notifications before notifying the presenter. The fail callback turns
 * the error body or throwable into a message.
 */
package br.com.telridex.home.login.signin

import br.com.telridex.R
import br.com.telridex.erp.notification.NotificationDAO
import br.com.telridex.home.login.service.LoginService
import br.com.telridex.network.NetworkConnection
import br.com.telridex.network.response.ResponseAuth
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.system.device.DeviceDAO

import com.google.gson.JsonObject

class SignInModel(presenter: SignInContract.Presenter) : SignInContract.Model {

    private val mPresenter = presenter

    /**
     * Created lazily, so the presenter's context is read on the first request or cancel rather
     * than during construction.
     */
    private val mService by lazy {  LoginService(mPresenter.mContext) }

    /**
     * A null body is reported as an error. For code 204, the shown message is the unknown-network
     * text followed by " : 204".
     */
    private val mOnSuccessCallback = { responseAuth: ResponseAuth?, responseCode: Int ->

        if (responseAuth != null) {

            val (user, device, notifications) = responseAuth

            AccountManager.instance.currentUser = user

            device?.let { DeviceDAO.Local.updateDeviceData(mPresenter.mContext, it) }
            notifications?.let { NotificationDAO.Local.saveInCache(mPresenter.mContext, it) }

            mPresenter.onSignInSuccessResponse(user)

        } else {
            mPresenter.showErrorMessage("${mPresenter.mContext.getString(R.string.error_network_unknown_message)} : $responseCode", responseCode, null)
        }

        mPresenter.hideProgress()

    }

    private val mOnFailCallback = { errorResponse: JsonObject?, responseCode: Int, t: Throwable? ->

        mPresenter.hideProgress()

        if (responseCode != NetworkConnection.CODE_ERROR_REQUEST_CANCELED) {
            mPresenter.showErrorMessage(errorResponse?.get("message")?.asString ?: t?.message, responseCode, null)
        }
    }

    override fun cancelRequest() {
        mService.cancelRequest()
    }

    override fun doSignInGoogle(accessToken: String) {
        doSignIn(accessToken = accessToken, type = LoginService.SignInType.GOOGLE)
    }

    override fun doSignInFacebook(accessToken: String) {
        doSignIn(accessToken = accessToken, type = LoginService.SignInType.FACEBOOK)
    }

    override fun doSignInWith(email: String, password: String) {
        doSignIn(email, password, type = LoginService.SignInType.PASSWORD)
    }

    /**
     * Unused credentials default to empty strings, and only the ones matching type are passed to
     * the service.
     */
    private fun doSignIn(email: String = "", pass: String = "", accessToken: String = "", type: LoginService.SignInType) {

        mPresenter.showProgress()
        mPresenter.hideErrorMessage()

        when (type) {
            LoginService.SignInType.GOOGLE    -> mService.googleSignIn(accessToken, mOnSuccessCallback, mOnFailCallback)
            LoginService.SignInType.FACEBOOK -> mService.facebookSignIn(accessToken, mOnSuccessCallback, mOnFailCallback)
            LoginService.SignInType.PASSWORD  -> mService.passwordSignIn(email, pass, mOnSuccessCallback, mOnFailCallback)
        }

    }

}
