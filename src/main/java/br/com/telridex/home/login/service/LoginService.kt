/*
 * Handles sign-in, password reset and logout against the remote login API, and keeps a per-device
 * history of emails that have logged out. The three public sign-in methods fill an AuthParameters
 * carrying the current device info and route through one private method to the matching LoginRest
 * call, on a NetworkConnection created on first use. Logout cancels all pending requests and saves
 * the current user's email to the history before account data is cleared, then can restart
 * LoginActivity. The history is a string set in a private SharedPreferences file, so it holds no
 * duplicates and keeps no order.
 */
package br.com.telridex.home.login.service

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AlertDialog

import br.com.telridex.R
import br.com.telridex.domain.Device
import br.com.telridex.domain.User
import br.com.telridex.home.login.LoginActivity
import br.com.telridex.network.NetworkConnection
import br.com.telridex.network.parameter.AuthParameters
import br.com.telridex.network.parameter.ForgotPasswordParameters
import br.com.telridex.network.response.ResponseAuth
import br.com.telridex.network.rest.LoginRest
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.system.device.DeviceService

import com.google.gson.JsonObject

import okhttp3.ResponseBody

class LoginService(private val mContext: Context) {

    companion object {

        /**
         * Keeps the first two space-separated parts of the current user's name for the message;
         * for example, "Ana Maria Souza" gives "Ana Maria". The block runs only when the positive
         * button is tapped, and its result decides whether logout redirects to the login screen.
         */
        @JvmStatic
        fun requestLogoutConfirmation(context: Context, block: () -> Boolean = { true }) {
            val name = (AccountManager.instance.currentUser?.name ?: "").split(" ")
            val stringBuffer = StringBuffer()
            repeat(2) { index -> stringBuffer.append("${name.getOrNull(index) ?: ""} ") }
            val userName = stringBuffer.toString().removeSuffix(" ")

            AlertDialog.Builder(context)
                    .setTitle(R.string.txt_dialog_logout_title)
                    .setMessage(context.getString(R.string.txt_dialog_logout_message, userName))
                    .setPositiveButton(R.string.txt_dialog_positive_button_logout) { _, _ -> LoginService(context).logout(block()) }
                    .setNegativeButton(R.string.txt_dialog_negative_button_logout, null)
                    .show()
        }
    }

    /**
     * Lazy, so the connection is built on the first request; cancelRequest cancels only this
     * instance's requests, while logout cancels requests across all connections.
     */
    private val mNetworkConnection by lazy { NetworkConnection(LoginRest::class.java, mContext) }
    private val HISTORY_RECENT_EMAILS_KEY = "history_recent_emails"
    private val HISTORY_RECENT_EMAILS_FILE_NAME = "br.com.telridex.${HISTORY_RECENT_EMAILS_KEY}"

    private val sharedPreferences by lazy { mContext.getSharedPreferences(HISTORY_RECENT_EMAILS_FILE_NAME, Context.MODE_PRIVATE) }

    enum class SignInType {
        GOOGLE, FACEBOOK, PASSWORD
    }

    fun cancelRequest() {
        mNetworkConnection.cancelAllInstanceRequest()
    }

    fun passwordSignIn(email: String, password: String, onSuccess: ((ResponseAuth?, Int) -> Unit)? = null, onFail: ((JsonObject?, Int, Throwable?) -> Unit)? = null) {
        signIn({ user = User(email = email, password = password) }, SignInType.PASSWORD, onSuccess, onFail)
    }

    fun googleSignIn(accessToken: String, onSuccess: ((ResponseAuth?, Int) -> Unit)? = null, onFail: ((JsonObject?, Int, Throwable?) -> Unit)? = null) {
        signIn({ this.accessToken = accessToken }, SignInType.GOOGLE, onSuccess, onFail)
    }

    fun facebookSignIn(accessToken: String, onSuccess: ((ResponseAuth?, Int) -> Unit)? = null, onFail: ((JsonObject?, Int, Throwable?) -> Unit)? = null) {
        signIn({ this.accessToken = accessToken }, SignInType.FACEBOOK, onSuccess, onFail)
    }

    /**
     * accessParams is a receiver lambda applied to the fresh parameters, so each public entry
     * point sets only its own credential field: user for PASSWORD, accessToken for GOOGLE and
     * FACEBOOK.
     */
    private fun signIn(accessParams: AuthParameters.() -> Unit, type: SignInType, onSuccess: ((ResponseAuth?, Int) -> Unit)?, onFail: ((JsonObject?, Int, Throwable?) -> Unit)?) {
        val parameters = AuthParameters(deviceInfo = Device.getCurrent(mContext))
        parameters.let(accessParams)
        mNetworkConnection.newRequestAsyncWith({
            when (type) {
                SignInType.PASSWORD -> it.sessionAuth(parameters)
                // The GOOGLE and FACEBOOK callers always set accessToken, so the non-null
                // assertions hold for those types; the token is sent both inside the parameters
                // and as its own argument.
                SignInType.GOOGLE -> it.googleAuth(parameters, parameters.accessToken!!)
                SignInType.FACEBOOK -> it.facebookAuth(parameters, parameters.accessToken!!)
            }
        }, onSuccess, onFail)
    }

    fun forgotPassword(email: String, onResponseCallback: ((ResponseBody?, Int, JsonObject?, Throwable?) -> Unit)? = null) {
        val isNoLayout = mContext.resources.getBoolean(R.bool.no_layout)
        // A zero in resources means no value and is sent as null; gestor_ids likewise maps "0" to
        // null, and any non-numeric text also becomes null through toIntOrNull.
        val clienteId = mContext.resources.getInteger(R.integer.cliente_id).let { newValue -> if (newValue != 0) newValue else null }
        val gestorIds = mContext.resources.getString(R.string.gestor_ids)
        val gestorId = if (gestorIds == "0") null else gestorIds.toIntOrNull()
        val parameters = ForgotPasswordParameters(email, isNoLayout, clienteId, gestorId)
        mNetworkConnection.newRequestAsyncWith({ it.forgotPassword(parameters) }, onResponseCallback)
    }

    fun logout(isRedirect: Boolean = true) {
        NetworkConnection.cancelAllRequest()
        val accountManager = AccountManager.instance
        // Requires a logged-in user and throws otherwise. The email must be read before
        // cleanAllDataSaved runs.
        accountManager.currentUser!!.let { user -> user.email.run { saveEmailInHistory(this) } }
        DeviceService(mContext).destroyCurrentDevice()
        accountManager.cleanAllDataSaved()

        if (isRedirect) {
            val intent = Intent(mContext, LoginActivity::class.java)
            // CLEAR_TASK with NEW_TASK removes the existing back stack, so Back cannot return to
            // screens of the ended session; NEW_TASK also lets a non-Activity context start the
            // activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            mContext.startActivity(intent)
        }
    }

    fun getRecentEmailsHistory(): Array<String>? {
        // Returns an empty array when nothing has been saved; element order follows the set and is
        // not fixed.
        return sharedPreferences.getStringSet(HISTORY_RECENT_EMAILS_KEY, setOf())?.run { this.toTypedArray() }
    }

    private fun saveEmailInHistory(email: String) {
        // Copies into a new mutable set because the set returned by getStringSet must not be
        // modified in place.
        val emailList = sharedPreferences.getStringSet(HISTORY_RECENT_EMAILS_KEY, setOf())?.run { this.toMutableSet() }
        val isContains = emailList?.any { it == email } ?: false
        emailList?.run { if (!isContains) emailList.add(email) }
        sharedPreferences.edit().putStringSet(HISTORY_RECENT_EMAILS_KEY, emailList).apply()
    }

    fun removeEmailOfHistory(email: String) {
        val emailList = sharedPreferences.getStringSet(HISTORY_RECENT_EMAILS_KEY, setOf())?.run { this.toMutableSet() }
        val isContains = emailList?.any { it == email }
        // When the email is absent, the set is still written back unchanged.
        emailList?.run { emailList.remove(if (isContains!!) email else "") }
        sharedPreferences.edit().putStringSet(HISTORY_RECENT_EMAILS_KEY, emailList).apply()
    }
}
