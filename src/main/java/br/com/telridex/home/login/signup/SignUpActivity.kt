/*
 * Runs a sign-up form screen: it validates the typed fields, packs them into a JSON payload and
 * shows progress, success and error states. The overrides of SystemFormContract.View expose these
 * steps to a SignUpPresenter created lazily with this activity as its view. A tap on the submit
 * button reaches the presenter only through onClick, which calls sendForm. After a success
 * response the text fields are emptied so another message can be typed.
 */
package br.com.telridex.home.login.signup

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import br.com.telridex.R
import br.com.telridex.extensions.showErrorSnackbar
import br.com.telridex.extensions.showSuccessSnackbar
import br.com.telridex.home.form.SystemFormContract
import br.com.telridex.home.login.signin.SignInActivity
import br.com.telridex.view.SCToolbar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.JsonObject

class SignUpActivity : AppCompatActivity(),
    SystemFormContract.View,
    View.OnClickListener {

    /**
     * Created on first access, which is the first submit tap, so the presenter is never built
     * before the views exist.
     */
    private val mPresenter: SystemFormContract.Presenter by lazy {
        SignUpPresenter(this)
    }

    /**
     * Keeps the last error snackbar so hideErrorMessage can dismiss it; stays null until an error
     * is shown and is replaced by each new error.
     */
    private var mErrorSnackbar: Snackbar? = null

    /**
     * Form section IDs this screen exposes through the contract, built once on first access.
     */
    override val mIdViewsToShown: Array<Int> by lazy {
        arrayOf(
            R.id.form_name_layout, R.id.form_email_layout,
            R.id.form_phone_container, R.id.form_message_layout,
            R.id.form_unidade_layout, R.id.form_company_layout,
            R.id.form_vinculo_group
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        // The toolbar must become the support action bar first; otherwise supportActionBar is null
        // and the apply block below is skipped.
        setSupportActionBar(findViewById<SCToolbar>(R.id.sing_up_toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setSubtitle(getString(R.string.sign_up_title))
        }
        prepareForm()
        setupViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow finishes this activity and returns to the previous screen instead of
            // starting a new one.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupViews() {
        // The submit button sends its clicks to this activity's onClick, which dispatches on the
        // view id.
        findViewById<AppCompatButton>(R.id.form_submit_data).apply {
            setText(R.string.cadastrar)
            setOnClickListener(this@SignUpActivity)
        }
    }

    /**
     * Checks name, company, unit, email, DDD, phone and message in that order with no early
     * return, so every invalid field shows its error at once; each layout's old error is cleared
     * first so fixed fields lose theirs.
     */
    override fun formIsValidate(): Boolean {
        var isValidate = true
        // Only the first invalid field takes the focus
        var focusOrderDelegator: Boolean? = null
        findViewById<TextInputLayout>(R.id.form_name_layout).apply {
            setError(null)
            // Inside apply the receiver is the TextInputLayout, so this lookup searches its
            // children; if text is null the check is skipped and the field counts as valid.
            findViewById<TextInputEditText>(R.id.form_name_field)
                .text?.also {
                    if(it.isBlank()) {
                        focusOrderDelegator = findViewById<TextInputLayout>(R.id.form_name_layout).requestFocus()
                        setError(getString(R.string.inform_your_name_txt))
                        isValidate = false
                    }
                }
        }
        findViewById<TextInputLayout>(R.id.form_company_layout).apply {
            setError(null)
            findViewById<TextInputEditText>(R.id.form_company_field)
                .text?.also {
                    if(it.isBlank()) {
                        // null means no field has asked for focus yet; once a requestFocus returns
                        // true later fields skip it. Example: with company blank and email
                        // invalid, company takes focus and email only shows its error. A false
                        // result lets the next invalid field try.
                        if(focusOrderDelegator != true)
                            focusOrderDelegator = findViewById<TextInputLayout>(R.id.form_company_layout).requestFocus()
                        setError(getString(R.string.inform_your_company_txt))
                        isValidate = false
                    }
                }
        }
        findViewById<TextInputLayout>(R.id.form_unidade_layout).apply {
            setError(null)
            findViewById<TextInputEditText>(R.id.form_unidade_field)
                .text?.also {
                    if(it.isBlank()) {
                        if(focusOrderDelegator != true)
                            focusOrderDelegator = findViewById<TextInputLayout>(R.id.form_unidade_layout).requestFocus()
                        setError(getString(R.string.inform_your_unidade_txt))
                        isValidate = false
                    }
                }
        }
        findViewById<TextInputLayout>(R.id.form_email_layout).apply {
            setError(null)
            (findViewById<TextInputEditText>(R.id.form_email_field)
                .text ?: "").apply {
                    if(isBlank() || !Patterns.EMAIL_ADDRESS.matcher(this).matches()) {
                        if(focusOrderDelegator != true)
                            focusOrderDelegator = findViewById<TextInputLayout>(R.id.form_email_layout).requestFocus()
                        setError(getString(R.string.inform_one_email_valid_txt))
                        isValidate = false
                    }
                }
        }
        findViewById<TextInputLayout>(R.id.form_ddd_layout).apply {
            setError(null)
            findViewById<TextInputEditText>(R.id.form_ddd_field)
                .text?.also {
                    if(it.isBlank()) {
                        if(focusOrderDelegator != true)
                            focusOrderDelegator = findViewById<TextInputLayout>(R.id.form_ddd_layout).requestFocus()
                        // A single space puts the DDD layout in its error state without visible
                        // text; the phone layout below carries the message that mentions the DDD.
                        setError(" ")
                        isValidate = false
                    }
                }
        }
        findViewById<TextInputLayout>(R.id.form_phone_layout).apply {
            setError(null)
            findViewById<TextInputEditText>(R.id.form_phone_field)
                .text?.also {
                    if(it.isBlank()) {
                        if(focusOrderDelegator != true)
                            focusOrderDelegator = findViewById<TextInputLayout>(R.id.form_phone_layout).requestFocus()
                        setError(getString(R.string.inform_your_phone_with_ddd_txt))
                        isValidate = false
                    }
                }
        }
        findViewById<TextInputLayout>(R.id.form_message_layout).apply {
            setError(null)
            findViewById<TextInputEditText>(R.id.form_message_field)
                .text?.also {
                    if(it.isBlank()) {
                        if(focusOrderDelegator != true)
                            focusOrderDelegator = findViewById<TextInputLayout>(R.id.form_message_layout).requestFocus()
                        setError(getString(R.string.inform_one_message_txt))
                        isValidate = false
                    }
                }
        }
        return isValidate
    }

    /**
     * Builds {"nos_contrate": {...}} from the current field values and the selected relationship
     * radio button.
     */
    override fun getFormData(): JsonObject {
        val radioGroupVinculo = findViewById<RadioGroup>(R.id.form_vinculo_group)
        // A button in form_vinculo_group must be checked; with none, checkedRadioButtonId is -1
        // and the lookup finds no view.
        val selectedRadioButton: Button = findViewById(radioGroupVinculo.checkedRadioButtonId)
        // Matches the shown label against the localized strings to send a fixed key; any label
        // that matches none, e.g. text changed at runtime, falls back to "proprietario".
        val vinculo = selectedRadioButton.text.let {
            when(it) {
                getString(R.string.proprietario) -> "proprietario"
                getString(R.string.morador) -> "morador"
                getString(R.string.locatario) -> "locatario"
                else -> "proprietario"
            }
        }
        val nameField = findViewById<TextInputEditText>(R.id.form_name_field)
        val emailField = findViewById<TextInputEditText>(R.id.form_email_field)
        val companyField = findViewById<TextInputEditText>(R.id.form_company_field)
        val dddField = findViewById<TextInputEditText>(R.id.form_ddd_field)
        val phoneField = findViewById<TextInputEditText>(R.id.form_phone_field)
        val messageField = findViewById<TextInputEditText>(R.id.form_message_field)
        val unidadeField = findViewById<TextInputEditText>(R.id.form_unidade_field)
        // "type" is always "morador" whatever relationship is chosen; a null field text becomes
        // the string "null" through Any?.toString().
        val params = mapOf(
            "type" to "morador",
            "nome" to nameField.text.toString(),
            "vinculo" to vinculo,
            "email" to emailField.text.toString(),
            "cliente" to companyField.text.toString(),
            "ddd" to dddField.text.toString(),
            "telefone" to phoneField.text.toString(),
            "mensagem" to messageField.text.toString(),
            "casa_apartamento" to unidadeField.text.toString()
        )
        val gsonObject = Gson()
        return JsonObject().apply {
            // toJsonTree turns the map into a nested JSON object keyed by the field names.
            add("nos_contrate", gsonObject.toJsonTree(params))
        }.let {
            // fromJson on a JsonObject tree yields a JsonObject with the same content.
            gsonObject.fromJson(it, JsonObject::class.java)
        }
    }

    /**
     * The response body is not read; any success shows the same message and empties the form.
     */
    override fun onFormRequestResponse(response: JsonObject?) {
        showSuccessSnackbar(
            R.id.sign_up_container,
            R.string.message_sent_successfully
        )
        cleanFields()
    }

    /**
     * Empties the text fields but leaves the radio selection as it is, then puts focus back on the
     * name field.
     */
    private fun cleanFields() {
        findViewById<TextInputEditText>(br.com.telridex.R.id.form_ddd_field).text = null
        findViewById<TextInputEditText>(br.com.telridex.R.id.form_name_field).text = null
        findViewById<TextInputEditText>(br.com.telridex.R.id.form_email_field).text = null
        findViewById<TextInputEditText>(br.com.telridex.R.id.form_phone_field).text = null
        findViewById<TextInputEditText>(br.com.telridex.R.id.form_message_field).text = null
        findViewById<TextInputEditText>(br.com.telridex.R.id.form_company_field).text = null
        findViewById<TextInputEditText>(br.com.telridex.R.id.form_unidade_field).text = null
        findViewById<TextInputEditText>(br.com.telridex.R.id.form_name_field).requestFocus()
    }

    override fun showErrorMessage(message: String?, code: Int, tryAgainBlock: (() -> Unit)?) {
        // A null message shows nothing and leaves mErrorSnackbar pointing at any earlier snackbar.
        if(message == null) return
        mErrorSnackbar = showErrorSnackbar(
            findViewById<CoordinatorLayout>(R.id.sign_up_container),
            message,
            actionText = if(tryAgainBlock == null) null else getString(R.string.try_again_text),
            action =  tryAgainBlock
        )
    }

    override fun hideErrorMessage() {
        mErrorSnackbar?.dismiss()
    }

    override fun showProgress() {
        // INVISIBLE keeps the button's space in the layout while the spinner shows, and the hidden
        // button cannot be tapped again mid-request.
        findViewById<AppCompatButton>(R.id.form_submit_data).visibility =
            View.INVISIBLE
        findViewById<ProgressBar>(R.id.form_submit_progress).visibility =
            View.VISIBLE
    }

    override fun hideProgress() {
        // Restores the submit button and hides the spinner; mirrors showProgress.
        findViewById<AppCompatButton>(R.id.form_submit_data).visibility =
            View.VISIBLE
        findViewById<ProgressBar>(R.id.form_submit_progress).visibility =
            View.INVISIBLE
    }

    private fun startSignInActivity() {
        startActivity(
            Intent(this, SignInActivity::class.java)
        )
    }

    override fun onClick(v: View?) {
        // A null view or any other id falls through and does nothing.
        when(v?.id) {
            R.id.form_submit_data -> mPresenter.sendForm()
            R.id.sign_up_ja_tem_conta -> startSignInActivity()
        }
    }
}
