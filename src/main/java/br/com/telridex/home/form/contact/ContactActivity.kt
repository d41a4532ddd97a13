/*
 * Runs a contact form for name, email, area code, phone and message, acting as the
 * SystemFormContract.View for a ContactPresenter created on first use. The submit button hands off
 * to the presenter, which can call back into validation, getFormData, progress and error hooks and
 * onFormRequestResponse, where a success snackbar is shown and the fields are cleared. The other
 * buttons hand off to the dialer, WhatsApp or Skype through intents, each started only when some
 * activity resolves it.
 */
package br.com.telridex.home.form.contact

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import br.com.telridex.R
import br.com.telridex.extensions.showErrorSnackbar
import br.com.telridex.extensions.showSuccessSnackbar
import br.com.telridex.home.form.SystemFormContract
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_contact.*

class ContactActivity : AppCompatActivity(), SystemFormContract.View, View.OnClickListener {

    private val mPresenter: SystemFormContract.Presenter by lazy { ContactPresenter(this) }

    // Container ids that prepareForm makes visible; lazy, so the array is built on first access.
    override val mIdViewsToShown by lazy {
        arrayOf(
                R.id.form_name_layout, R.id.form_email_layout,
                R.id.form_phone_container, R.id.form_message_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)

        setSupportActionBar(contact_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.subtitle = getString(R.string.entre_em_contato_conosco)

        // prepareForm must run after setContentView because it looks the containers up in the
        // inflated layout.
        prepareForm()
        setupViews()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupViews() {
        form_submit_data.setText(R.string.send)
        arrayOf(contact_tel_bt, form_submit_data, contact_skype_bt, contact_whatsapp_bt)
                .forEach { it.setOnClickListener(this) }
    }

    private var mErrorSnackbar: Snackbar? = null

    // A null message shows nothing; the retry action appears only when tryAgainBlock is given, and
    // the snackbar is kept so hideErrorMessage can dismiss it.
    override fun showErrorMessage(message: String?, code: Int, tryAgainBlock: (() -> Unit)?) {
        message?.let {
            mErrorSnackbar = showErrorSnackbar(
                    contact_container, message,
                    actionText = if (tryAgainBlock != null) getString(R.string.try_again_text) else null,
                    action = tryAgainBlock
            )
        }
    }

    override fun hideErrorMessage() {
        mErrorSnackbar?.dismiss()
    }

    override fun showProgress() {
        // INVISIBLE rather than GONE keeps the button's space, so the progress indicator replaces
        // it without shifting the layout.
        form_submit_data.visibility = View.INVISIBLE
        form_submit_progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        form_submit_data.visibility = View.VISIBLE
        form_submit_progress.visibility = View.INVISIBLE
    }

    // Checks name, email, area code, phone and message in that order, clearing each old error
    // first, so every failing field shows its error at once and the result is false if any failed.
    override fun formIsValidate(): Boolean {

        var isValid = true
        // Only the first invalid field that accepts focus gets it
        var showFocusError = true

        form_name_layout.error = null
        // Comparing with true makes null text count as filled, so only blank text fails.
        when (form_name_field.text?.isBlank() == true) {
            true -> {
                form_name_layout.error = getString(R.string.inform_your_name_txt)
                // requestFocus returns true when focus is taken, which turns showFocusError off;
                // e.g. blank name and blank message: name takes focus, message gets only its
                // error.
                if (showFocusError) showFocusError = !form_name_layout.requestFocus()
                isValid = false
            }
            else -> Unit
        }

        form_email_layout.error = null
        // Null text becomes empty, so it fails as blank below.
        val mEmail = form_email_field.text ?: ""
        when (mEmail.isBlank() || !Patterns.EMAIL_ADDRESS.toRegex().matches(mEmail)) {
            true -> {
                form_email_layout.error = getString(R.string.inform_one_email_valid_txt)
                if (showFocusError) showFocusError = !form_email_layout.requestFocus()
                isValid = false
            }
            else -> Unit
        }

        form_ddd_layout.error = null
        when (form_ddd_field.text?.isBlank() == true) {
            true -> {
                // A single space puts the field into its error state without visible text; the
                // phone field's message asks for the number together with the area code.
                form_ddd_layout.error = " "
                if (showFocusError) showFocusError = !form_ddd_layout.requestFocus()
                isValid = false
            }
            else -> Unit
        }

        form_phone_layout.error = null
        when (form_phone_field.text?.isBlank() == true) {
            true -> {
                form_phone_layout.error = getString(R.string.inform_your_phone_with_ddd_txt)
                if (showFocusError) showFocusError = !form_phone_layout.requestFocus()
                isValid = false
            }
            else -> Unit
        }

        form_message_layout.error = null
        when (form_message_field.text?.isBlank() == true) {
            true -> {
                form_message_layout.error = getString(R.string.inform_one_message_txt)
                if (showFocusError) showFocusError = !form_message_layout.requestFocus()
                isValid = false
            }
            else -> Unit
        }

        return isValid
    }

    // Builds an object shaped like {"contato": {"type": "demonstrar", "nome": ..., "email": ...,
    // "ddd": ..., "telefone": ..., "mensagem": ...}}, then returns what Gson parses back from that
    // tree as a JsonObject.
    override fun getFormData(): JsonObject {
        val gson = Gson()
        return JsonObject().run {
            mapOf("type" to "demonstrar",
                    "nome" to form_name_field.text.toString(),
                    "email" to form_email_field.text.toString(),
                    "ddd" to form_ddd_field.text.toString(),
                    "telefone" to form_phone_field.text.toString(),
                    "mensagem" to form_message_field.text.toString())
                    .let {
                        add("contato", gson.toJsonTree(it))
                        gson.fromJson(this, JsonObject::class.java)
                    }
        }
    }

    // The response argument is not read; any call is treated as success.
    override fun onFormRequestResponse(response: JsonObject?) {
        showSuccessSnackbar(R.id.contact_container, R.string.message_sent_successfully)
        cleanFields()
    }

    private fun cleanFields() {
        form_name_field.setText(null)
        form_email_field.setText(null)
        form_ddd_field.setText(null)
        form_phone_field.setText(null)
        form_message_field.setText(null)
        form_name_field.requestFocus()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.form_submit_data -> mPresenter.sendForm()
            R.id.contact_tel_bt -> callSupportTel()
            R.id.contact_whatsapp_bt -> openWhatsapp()
            R.id.contact_skype_bt -> openSkype()
        }
    }

    private fun callSupportTel() {
        val mPhoneNumber = "+550000000000"
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, and nothing happens when no app resolves it.
        val mCallSupport = Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$mPhoneNumber"))
        if (mCallSupport.resolveActivity(packageManager) != null) startActivity(mCallSupport)
    }

    // If the WhatsApp package is installed, a web page is opened in a new task; getPackageInfo
    // throws NameNotFoundException otherwise, and the fallback dials the number instead.
    private fun openWhatsapp() {
        val mWhatsAppNumber = "+5500000000000"
        val mOpenWhatsappIntent = try {
            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
            val uri = Uri.parse("https://company.example/contatos")
            Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        } catch (e: PackageManager.NameNotFoundException) {
            Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$mWhatsAppNumber"))
        }
        if (mOpenWhatsappIntent.resolveActivity(packageManager) != null) startActivity(mOpenWhatsappIntent)
    }

    private fun openSkype() {
        val mSkypeProfile = "sales-account"
        val mChatPath = "skype:$mSkypeProfile?chat"
        // The skype: URI with ?chat opens a chat with the profile; when no app handles the scheme,
        // the alert offers to download it.
        val mOpenSkypeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mChatPath)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (mOpenSkypeIntent.resolveActivity(packageManager) != null) startActivity(mOpenSkypeIntent) else {
            showAppNotFoundAlert("skype", "com.skype.raider")
        }
    }

    // The alert's download button opens the Play Store web listing for pkg, and cancel just closes
    // the dialog.
    private fun showAppNotFoundAlert(name: String, pkg: String) {
        val message = getString(R.string.error_application_not_found, name)
        AlertDialog.Builder(this).setTitle(R.string.error_action_has_not_possible)
                .setMessage(message)
                .setPositiveButton(R.string.download) { dialog, which ->
                    val mDownloadAppIntent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$pkg"))
                    startActivity(mDownloadAppIntent)
                }.setNegativeButton(R.string.cancel, null).show()
    }
}
