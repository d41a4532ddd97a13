/*
 * Runs the screen where a visitor asks for a test system: the activity shows the form, checks it,
 * hands its fields to the presenter as JSON, and shows the result. A submit click goes to the
 * presenter's sendForm, which calls back into formIsValidate, getFormData,
 * showProgress/hideProgress, showErrorMessage and onFormRequestResponse through the
 * SystemFormContract view. mUserData is shared state: getFormData stores the typed email, and the
 * response handler adds the returned password before the sign-in screen opens. The form is cleared
 * before the result dialog appears, so the email is read from mUserData and not from the field.
 */
package br.com.telridex.home.form.testsystem

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import br.com.telridex.R
import br.com.telridex.domain.User
import br.com.telridex.extensions.showErrorSnackbar
import br.com.telridex.home.form.SystemFormContract
import br.com.telridex.home.login.signin.SignInActivity
import br.com.telridex.view.SCToolbar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonObject

class TestSystemRegisterActivity : AppCompatActivity(), SystemFormContract.View {

    companion object {
        val EXTRA_NEW_USER_ACCOUNT by lazy { "new_user_account" }
    }

    private var mErrorSnack: Snackbar? = null
    /**
     * Five layout ids, built on first access, that the contract exposes to its other side.
     */
    override val mIdViewsToShown: Array<Int> by lazy {
        arrayOf(
                R.id.form_name_layout,
                R.id.form_company_layout,
                R.id.form_email_layout,
                R.id.form_phone_container,
                R.id.form_message_layout
        )
    }
    /**
     * Created once and filled in two steps: email in getFormData, password in
     * onFormRequestResponse.
     */
    private val mUserData: User by lazy { User() }
    /**
     * Lazy so the presenter gets a fully built activity as its view on first use, which is the
     * first submit or onDestroy.
     */
    private val mPresenter: SystemFormContract.Presenter by lazy { TestSystemRegisterPresenter(this) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_system_register)
        // Find the toolbar view inside the activity layout
        setSupportActionBar(findViewById<SCToolbar>(R.id.toolbar))
        // Show the Up button in the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Set subtitle to toolbar
        supportActionBar?.subtitle = getString(R.string.subtitle_test_system_register)

        // The form is prepared before the submit button is wired, so a click can't reach a form
        // that isn't set up.
        prepareForm()
        viewsConfiguration()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter's pending request when the activity goes away, so no callback
        // touches views that are gone.
        mPresenter.cancelRequest()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
        // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun viewsConfiguration() {
        findViewById<AppCompatButton>(R.id.form_submit_data).apply {
            text = getString(R.string.enter_the_system)
            setOnClickListener {
                // Validation and sending are left to the presenter; the activity only forwards the
                // click.
                mPresenter.sendForm()
                // The keyboard is hidden only when some view has focus, because the window token
                // comes from that view.
                if(currentFocus != null) (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
            }
        }
    }

    /**
     * Builds the request body by reading every field as text and nesting the map under one key.
     * Example: a name of Ana gives {"nos_contrate":{"type":"demonstrar",...,"nome":"Ana",...}}.
     */
    override fun getFormData(): JsonObject {
        val formData = mapOf(
                "type" to "demonstrar",
                "cliente" to (findViewById<TextInputEditText>(R.id.form_company_field).text).toString(),
                "nome" to (findViewById<TextInputEditText>(R.id.form_name_field).text).toString(),
                "email" to (findViewById<TextInputEditText>(R.id.form_email_field).text).toString(),
                "ddd" to (findViewById<TextInputEditText>(R.id.form_ddd_field).text).toString(),
                "telefone" to (findViewById<TextInputEditText>(R.id.form_phone_field).text).toString(),
                "mensagem" to (findViewById<TextInputEditText>(R.id.form_message_field).text).toString()
        )

        val gson = Gson()
        val jsonObject = JsonObject().apply { add("nos_contrate", gson.toJsonTree(formData)) }
        // Keep the email for the sign in of the new user
        mUserData.email = formData["email"] as String
        return gson.fromJson(jsonObject, JsonObject::class.java)
    }

    override fun formIsValidate(): Boolean {

        // Every field below is checked even after one fails, so all errors show at once.
        var isValid = true // Any invalid field turns it false
        // Stays true until some invalid field takes focus. If requestFocus returns false, the next
        // invalid field tries instead.
        var isFirstInvalid = true // Need control the call to the first Invalid field

        // validation field for user name
        findViewById<TextInputLayout>(R.id.form_name_layout).apply {
            // A null text gives false against true, so it counts as filled; only an empty or
            // whitespace-only text is flagged.
            error = if ((findViewById<TextInputEditText>(R.id.form_name_field).text)?.isBlank() == true) {
                // request for the first Invalid field
                isFirstInvalid = !(findViewById<TextInputLayout>(R.id.form_name_layout).requestFocus())
                isValid = false
                // Set invalid message
                getString(R.string.inform_your_name_txt)
            } else {
                // Reset error message in the field
                null
            }
        }


        // validation field for user email
        (findViewById<TextInputEditText>(R.id.form_email_field).text?:"").let { fieldContent ->
            findViewById<TextInputLayout>(R.id.form_email_layout).apply {
                error = if (fieldContent.isBlank() || !Patterns.EMAIL_ADDRESS.toRegex().matches(fieldContent)) {
                    // request for the first Invalid field
                    if (isFirstInvalid) {
                        isFirstInvalid = !(findViewById<TextInputLayout>(R.id.form_email_layout).requestFocus())
                    }
                    isValid = false
                    // Set invalid message
                    getString(R.string.inform_one_email_valid_txt)
                } else {
                    // Reset error message in the field
                    null
                }
            }
        }

        // validation field for user ddd
        findViewById<TextInputLayout>(R.id.form_ddd_layout).apply {
            // The ddd field's error message is a single space, while the phone field below gives
            // the message about the number with its ddd.
            error = if ((findViewById<TextInputEditText>(R.id.form_ddd_field).text)?.isBlank() == true) {
                // request for the first Invalid field
                if (isFirstInvalid) {
                    isFirstInvalid = !(findViewById<TextInputLayout>(R.id.form_ddd_layout).requestFocus())
                }
                isValid = false
                // Set invalid message
                " "
            } else {
                // Reset error message in the field
                null
            }
        }

        // validation field for user phone
        findViewById<TextInputLayout>(R.id.form_phone_layout).apply {
            error = if ((findViewById<TextInputEditText>(R.id.form_phone_field).text)?.isBlank() == true) {
                // request for the first Invalid field
                if (isFirstInvalid) {
                    isFirstInvalid = !(findViewById<TextInputLayout>(R.id.form_phone_layout).requestFocus())
                }
                isValid = false
                // Set invalid message
                getString(R.string.inform_your_phone_with_ddd_txt)
            } else {
                // Reset error message in the field
                null
            }
        }

        // validation field for user message
        findViewById<TextInputLayout>(R.id.form_message_layout).apply {
            error = if ((findViewById<TextInputEditText>(R.id.form_message_field).text)?.isBlank() == true) {
                // request for the first Invalid field
                if (isFirstInvalid) {
                    isFirstInvalid = !(findViewById<TextInputLayout>(R.id.form_message_layout).requestFocus())
                }
                isValid = false
                // Set invalid message
                getString(R.string.inform_one_message_txt)
            } else {
                // Reset error message in the field
                null
            }
        }

        // True only if none of the five checks set an error.
        return isValid
    }

    /**
     * Clears the form, then takes the password from response.user.senha. A null response, a
     * missing key, or a value of the wrong shape (which makes the as-accessors throw) all leave
     * the password null.
     */
    override fun onFormRequestResponse(response: JsonObject?) {
        cleanFields()
        // Need create a login attempt on behalf of a newly registered user.
        mUserData.apply {
            password = try {
                response?.get("user")?.asJsonObject?.get("senha")?.asString
            } catch (_: Exception){ null }
        }

        val dialogBuilder = createSuccessAlertDialog()
        // With a password the dialog shows the login details. Without one it shows a message about
        // creating a password.
        val message = if(mUserData.password != null) {
            "email: ${mUserData.email}\n${getString(R.string.password)}: ${mUserData.password}"
        } else getString(R.string.create_password_to_demonstration_msg)

        dialogBuilder.apply {
            setMessage(message)
            // The OK button is the only way out of the dialog, since it can't be cancelled. It
            // opens sign-in and then closes this screen.
            setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK)) { _, _ ->
                openSignInActivity(mUserData)
                finish()
            }
            show()
        }
    }

    private fun openSignInActivity(user: User) {
        // Passes the stored email and password (which may be null) as extras to the sign-in
        // screen.
        startActivity(Intent(this@TestSystemRegisterActivity, SignInActivity::class.java)
                .setAction("br.com.telridex.action.SIGN_IN")
                .putExtra("si_user_email", user.email)
                .putExtra("si_user_p", user.password))
    }

    /**
     * A null message shows nothing. The retry action text appears only when a tryAgainBlock is
     * given.
     */
    override fun showErrorMessage(message: String?, code: Int, tryAgainBlock: (() -> Unit)?) {
        // Show snackbar with error message
        if(message != null) {
            val optionText = if (tryAgainBlock != null) getString(R.string.try_again_text) else null
            val contentId = findViewById<ConstraintLayout>(R.id.form_container)
            // The snackbar is kept so hideErrorMessage can dismiss it later.
            mErrorSnack = showErrorSnackbar(contentId, message, actionText = optionText) {
                tryAgainBlock?.invoke()
            }
        }
    }

    override fun hideErrorMessage() { mErrorSnack?.dismiss() }

    override fun showProgress() {
        // Hiding the button while the request runs means it can't be clicked again until
        // hideProgress brings it back.
        findViewById<AppCompatButton>(R.id.form_submit_data).visibility = View.GONE
        findViewById<ProgressBar>(R.id.form_submit_progress).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        findViewById<ProgressBar>(R.id.form_submit_progress).visibility = View.GONE
        findViewById<AppCompatButton>(R.id.form_submit_data).visibility = View.VISIBLE
    }

    /**
     * Setting each text to null empties the field. The layout error messages are left as they are.
     */
    private fun cleanFields() {
        findViewById<TextInputEditText>(R.id.form_ddd_field).text = null
        findViewById<TextInputEditText>(R.id.form_name_field).text = null
        findViewById<TextInputEditText>(R.id.form_email_field).text = null
        findViewById<TextInputEditText>(R.id.form_phone_field).text = null
        findViewById<TextInputEditText>(R.id.form_company_field).text = null
        findViewById<TextInputEditText>(R.id.form_message_field).text = null
    }

    private fun createSuccessAlertDialog(): AlertDialog {
        return AlertDialog.Builder(this@TestSystemRegisterActivity).apply {
            // Not cancellable, so Back or an outside tap can't skip the OK handler that opens
            // sign-in.
            setCancelable(false)
            // Uses the toolbar subtitle set in onCreate as the dialog title.
            setTitle(supportActionBar?.subtitle)
        }.create()
    }
}
