/*
 * Drives a login screen that signs the user in with email and password, Google or Facebook, and
 * can send a password-reset request. Sign-in work goes to a presenter that is built lazily with
 * this activity as its view, and the presenter reports back through onSignInSuccessResponse,
 * showErrorMessage and the progress methods. A launch intent can prefill the fields and carry a
 * URL to open after login, and with ACTION_SIGN_IN it submits at once. While the soft keyboard is
 * open the layout is rebuilt from a saved ConstraintSet, and that set restores it when the
 * keyboard closes.
 */
package br.com.telridex.home.login.signin

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.TaskStackBuilder

import br.com.telridex.R
import br.com.telridex.domain.User
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.extensions.shouldUpRecreateTaskOrIsTaskRoot
import br.com.telridex.extensions.showErrorSnackbar
import br.com.telridex.extensions.showSuccessSnackbar
import br.com.telridex.home.login.service.LoginService
import br.com.telridex.network.NetworkConnection

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.textfield.TextInputEditText

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_sign_in.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

class SignInActivity : AppCompatActivity(), View.OnClickListener, SignInContract.View {

    companion object {
        /**
         * An intent with this action submits the credentials right away, but only if the extras
         * filled both fields.
         */
        const val ACTION_SIGN_IN = "br.com.telridex.action.SIGN_IN"
        const val EXTRA_USER_EMAIL = "si_user_email"
        const val EXTRA_USER_PASSWORD = "si_user_p"
        const val EXTRA_URL = "si_url"
    }

    /**
     * Set from EXTRA_URL on every handled intent, so a later intent without the extra clears it.
     * When present it is opened as the view data of the main screen after sign-in.
     */
    private var extraUrl: String? = null

    /**
     * Request code for the Google sign-in activity. onActivityResult routes only results carrying
     * this code to the Google handler.
     */
    private val googleSignInCode = 1010

    private val mFacebookCallback: CallbackManager by lazy(FacebookCallbackInitializer)

    internal val mPresenter: SignInContract.Presenter by lazy {
        SignInPresenter(this, this)
    }

    /**
     * Captures the container's constraints on first use, which is the first keyboard event.
     * keyboardShown copies it and never edits it, so it stays the layout that keyboardHidden
     * restores.
     */
    private val mConstraintSetDefault by lazy {
        ConstraintSet().also {
            it.clone(sign_in_content_container)
        }
    }

    private val mProgressDialog: ProgressDialog by lazy(ProgressDialogInitializer(this))

    private val mOnTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Enabled only when both fields hold at least one character, and whitespace counts.
            // Filling the fields in code also runs this check.
            sign_in_email_pass_submit.isEnabled = sign_in_email_field.text != null
                    && sign_in_email_field.text!!.isNotEmpty()
                    && sign_in_password_field.text != null
                    && sign_in_password_field.text!!.isNotEmpty()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    private val mOnEditorActionListener: TextView.OnEditorActionListener = object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // Any editor action from the password field, such as the keyboard's done key, submits
            // and is consumed. Other fields return false and keep the default handling.
            return when (v?.id) {
                R.id.sign_in_password_field -> {
                    emailPassSubmitClicked()
                    true
                }
                else -> false
            }
        }
    }

    private val mOnKeyboardEventListener: KeyboardVisibilityEventListener = object : KeyboardVisibilityEventListener {
        override fun onVisibilityChanged(isOpen: Boolean) {
            if (isOpen)
                keyboardShown()
            else
                keyboardHidden()
        }
    }

    // region -- Lifecycle override methods --

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        // setupViews must run before handleIntent: the text watcher has to be attached before the
        // extras fill the fields, or the submit button stays disabled and ACTION_SIGN_IN would not
        // submit.
        registerKeyboardEventListener()
        setupViews()
        handleIntent(intent)
    }

    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        handleIntent(newIntent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the Facebook callback manager first, whatever the request code, so
        // the Facebook login flow can finish.
        mFacebookCallback.onActivityResult(requestCode, resultCode, data)
        if (requestCode == googleSignInCode)
            handlerGoogleSignInResult(data)
    }

    // endregion

    // region -- Private helper methods --

    private fun handleIntent(intent: Intent?) {
        getExtrasFrom(intent)
        when (intent?.action) {
            ACTION_SIGN_IN -> signInAction()
        }
    }

    private fun getExtrasFrom(intent: Intent?) {
        val email = intent?.getStringExtra(EXTRA_USER_EMAIL)
        val pass = intent?.getStringExtra(EXTRA_USER_PASSWORD)
        sign_in_email_field.setText(email)
        sign_in_password_field.setText(pass)
        extraUrl = intent?.getStringExtra(EXTRA_URL)

        if (email == null || pass != null)
            sign_in_email_field.requestFocus()
        else
            sign_in_password_field.requestFocus()
    }

    override fun onBackPressed() {
        // Without a parent activity intent the press does nothing, because super is not called. A
        // task that must be rebuilt gets the parent stack, and otherwise the activity navigates up
        // to the existing parent.
        supportParentActivityIntent?.let {
            if (shouldUpRecreateTaskOrIsTaskRoot(it)) {
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(it)
                        .startActivities()
            } else {
                navigateUpTo(it)
            }
        }
    }

    private fun signInAction() {
        // By now the extras have passed through the text watcher, so being enabled means both
        // fields were filled. callOnClick then runs the button's click listener, which leads to
        // onClick.
        if (sign_in_email_pass_submit.isEnabled)
            sign_in_email_pass_submit.callOnClick()
    }

    private fun setupViews() {

        sign_in_email_field.addTextChangedListener(mOnTextWatcher)
        // Without a stored email history the adapter is null, and the field gets no suggestions.
        sign_in_email_field.setAdapter(LoginService(this).getRecentEmailsHistory()?.let {
            ArrayAdapter<String>(this@SignInActivity, android.R.layout.simple_dropdown_item_1line, it)
        })

        sign_in_password_field.addTextChangedListener(mOnTextWatcher)
        sign_in_password_field.setOnEditorActionListener(mOnEditorActionListener)
    }

    // region -- On Click events methods --

    override fun onClick(v: View?) {

        // Any request still running in the presenter is cancelled before a new action starts, so
        // two sign-in attempts do not overlap.
        mPresenter.cancelRequest()

        when (v?.id) {
            R.id.sign_in_social_google -> socialGoogleClicked()
            R.id.sign_in_social_facebook -> socialFacebookClicked()
            R.id.sign_in_forgot_password -> forgotPasswordClicked()
            R.id.sign_in_email_pass_submit -> emailPassSubmitClicked()
        }
    }

    private fun socialGoogleClicked() {
        val signInOptions: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getString(R.string.server_client_id))
                .build()

        val googleApiClient: GoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build()
        val intent: Intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
        startActivityForResult(intent, googleSignInCode)
    }


    private fun handlerGoogleSignInResult(data: Intent?) {

        // The Google result is processed on a new background thread.
        thread(block = GoogleSignInResultTask(this, data))
    }


    private fun socialFacebookClicked() {
        val mgr = LoginManager.getInstance()
        // A new callback is registered on each click, which replaces the earlier one on the shared
        // manager.
        mgr.registerCallback(mFacebookCallback, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                // A result without a token is dropped silently. After the token reaches the
                // presenter, the Facebook session is logged out, so the app does not keep it.
                loginResult?.accessToken?.token?.let {
                    mPresenter.doSignInFacebook(it)
                    mgr.logOut()
                }
            }

            override fun onCancel() {}

            override fun onError(error: FacebookException?) {
                error?.message?.also {
                    showErrorMessage(it, error.hashCode(), null)
                }
            }
        })
        // Only the email read permission is requested.
        mgr.logInWithReadPermissions(this, mutableListOf("email"))
    }

    private fun emailPassSubmitClicked() {
        val email = sign_in_email_field.text.toString()
        val password = sign_in_password_field.text.toString()

        mPresenter.doSignInWith(email, password)
        // The keyboard is hidden after submitting, which also restores the default layout through
        // the visibility listener.
        closeSoftKeyboard()
    }


    private fun forgotPasswordClicked() {
        val email = sign_in_email_field.text.toString()
        // The email is checked locally first, so no request goes out for an invalid address.
        if (!mPresenter.isEmailValid(email)) {
            showErrorMessage(getString(R.string.error_insert_email_valid), -1921, null)
            sign_in_email_field.requestFocus()
            return
        }

        showProgress()

        LoginService(this).forgotPassword(email) { _, httpStatusCode, responseJson, responseError ->

            val isSuccess = httpStatusCode in 200..299
            var message: String? = null
            when {
                isSuccess -> message = getString(R.string.forgot_password_success_msg)

                responseJson != null -> message =
                        responseJson.get("errors")?.asJsonObject
                                ?.get("messages")?.asJsonArray
                                ?.joinToString("\n") { it.asString }

                // A cancelled request leaves the message null, so only the progress dialog is
                // closed and no snackbar appears.
                httpStatusCode != NetworkConnection.CODE_ERROR_REQUEST_CANCELED && responseError != null ->
                    message = responseError.message
            }

            hideProgress()
            if (message != null) {
                when {
                    isSuccess -> showSuccessSnackbar(sign_in_content_container, message)
                    else -> showErrorSnackbar(sign_in_content_container, message)
                }
            }


        }
    }

    // endregion

    // region -- Keyboard events methods --

    private fun registerKeyboardEventListener() {
        KeyboardVisibilityEvent.registerEventListener(this, mOnKeyboardEventListener)
    }

    private fun keyboardShown() {
        val isTablet = resources.getBoolean(R.bool.isTablet)
        val set = ConstraintSet()
        set.clone(mConstraintSetDefault)
        if (isTablet) {
            // On tablets the logo stays in place, anchored 18 units above the centre guideline,
            // and the email block sits right under it. On phones the logo's bottom constraint is
            // removed, so the form can move up.
            set.connect(R.id.sign_in_logo, ConstraintSet.BOTTOM, R.id.sign_in_center_screen_gl, ConstraintSet.BOTTOM, 18)
            set.connect(R.id.sign_in_email_layout, ConstraintSet.TOP, R.id.sign_in_logo, ConstraintSet.BOTTOM, 0)
        } else {
            set.clear(R.id.sign_in_logo, ConstraintSet.BOTTOM)
            set.connect(R.id.sign_in_email_layout, ConstraintSet.TOP, R.id.sign_in_logo, ConstraintSet.BOTTOM)
        }
        // The social buttons are removed from the layout, while the "or" separator keeps its space
        // but is hidden.
        set.clear(R.id.sign_in_forgot_password, ConstraintSet.BOTTOM)
        set.setVisibility(R.id.sign_in_social_google, View.GONE)
        set.setVisibility(R.id.sign_in_social_facebook, View.GONE)
        set.setVisibility(R.id.sign_in_view_or_view_container, View.INVISIBLE)
        set.applyTo(sign_in_content_container)

    }

    private fun keyboardHidden() {
        // Reapplies the saved constraints, which also brings back the social buttons and the
        // separator.
        mConstraintSetDefault.applyTo(sign_in_content_container)
    }

    private fun closeSoftKeyboard() {
        // Without a focused view there is no window token, so the keyboard is left as it is.
        currentFocus?.let {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    // endregion

    // endregion

    // region -- SignIn View methods --

    override fun onSignInSuccessResponse(user: User?) {

        // Vai para a pagina principal do APP
        val nextIntent = Intent(this, MainUserActivity::class.java)
        // Clearing the task means back cannot return to the login screen after sign-in.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        if (extraUrl != null) {
            nextIntent.action = Intent.ACTION_VIEW
            nextIntent.data = Uri.parse(extraUrl!!)
        }
        startActivity(nextIntent)
    }

    /**
     * Each error opens a plain dialog with only the message and an OK button.
     */
    override fun showErrorMessage(message: String?, errorCode: Int, tryAgainBlock: (() -> Unit)?) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    override fun hideErrorMessage() {}

    override fun showProgress() {
        // The dialog is created lazily on first use, and later calls reuse that same instance.
        mProgressDialog.show()
    }

    override fun hideProgress() {
        mProgressDialog.dismiss()
    }

    // endregion

}
