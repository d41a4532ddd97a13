/*
 * Robolectric tests cover the sign-up, contact, test-system and "has no account" forms. They check
 * the error text on each field, what each form posts to the local test server, and the screen that
 * opens next. The `fill` and `error` helpers wrap ErpTest's typing and read a TextInputLayout's
 * error. `morador` is one valid sign-up entry that two tests share.
 */
package br.com.telridex.home.form

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.RadioGroup
import br.com.telridex.ErpTest
import br.com.telridex.R
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.home.form.contact.ContactActivity
import br.com.telridex.home.form.testsystem.TestSystemRegisterActivity
import br.com.telridex.home.login.signin.SignInActivity
import br.com.telridex.home.login.signup.SignUpActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FormsTest : ErpTest() {

    /**
     * Types each text into the field with the paired id, in the order given.
     */
    private fun fill(activity: android.app.Activity, vararg fields: Pair<Int, String>) =
        fields.forEach { (id, text) -> type(activity, id, text) }

    /**
     * Returns the TextInputLayout's error text, or null when no error is set.
     */
    private fun error(activity: android.app.Activity, layout: Int) = activity.findViewById<TextInputLayout>(layout).error

    /**
     * Each entry pairs a field id with the text typed into it. Together they fill every sign-up
     * field.
     */
    private val morador = arrayOf(R.id.form_name_field to "Maria Souza", R.id.form_company_field to "Residencial Jardim",
        R.id.form_unidade_field to "Apto 101", R.id.form_email_field to "maria@example.com",
        R.id.form_ddd_field to "62", R.id.form_phone_field to "99999-0000", R.id.form_message_field to "Quero acesso")

    @Test
    fun signUpShowsItsFieldsAndMarksEveryEmptyOrInvalidOneWithoutSending() {
        val screen = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        // Sign-up shows the company, unit and vinculo fields.
        listOf(R.id.form_company_layout, R.id.form_unidade_layout, R.id.form_vinculo_group).forEach {
            assertEquals(View.VISIBLE, screen.findViewById<View>(it).visibility)
        }
        // Only an invalid email is typed. The email field gets the validity message, and every
        // other required field gets its own empty-field message.
        type(screen, R.id.form_email_field, "sem-arroba")
        click(screen, R.id.form_submit_data)
        assertEquals(screen.getString(R.string.inform_your_name_txt), error(screen, R.id.form_name_layout))
        assertEquals(screen.getString(R.string.inform_your_company_txt), error(screen, R.id.form_company_layout))
        assertEquals(screen.getString(R.string.inform_your_unidade_txt), error(screen, R.id.form_unidade_layout))
        assertEquals(screen.getString(R.string.inform_one_email_valid_txt), error(screen, R.id.form_email_layout))
        assertEquals(screen.getString(R.string.inform_your_phone_with_ddd_txt), error(screen, R.id.form_phone_layout))
        assertEquals(screen.getString(R.string.inform_one_message_txt), error(screen, R.id.form_message_layout))
        // Focus moves to the name field, the first field in error.
        assertTrue(screen.findViewById<View>(R.id.form_name_field).hasFocus())
        // A rejected form sends nothing to the server.
        assertTrue(server.forms.isEmpty())
    }

    @Test
    fun aValidSignUpIsSentAsMoradorWithItsVinculoAndTheFieldsAreCleared() {
        val screen = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        fill(screen, *morador)
        screen.findViewById<RadioGroup>(R.id.form_vinculo_group).check(R.id.form_vinculo_locatario)
        click(screen, R.id.form_submit_data)
        waitFor { snackbarText(screen) == screen.getString(R.string.message_sent_successfully) }
        // The body is nested under "nos_contrate" with type "morador", the checked radio as
        // vinculo, and the unit field as "casa_apartamento".
        val sent = server.forms.single().getAsJsonObject("nos_contrate")
        assertEquals("morador", sent["type"].asString)
        assertEquals("locatario", sent["vinculo"].asString)
        assertEquals("Apto 101", sent["casa_apartamento"].asString)
        // A successful send clears the fields.
        assertEquals("", screen.findViewById<android.widget.EditText>(R.id.form_name_field).text.toString())

        click(screen, R.id.sign_up_ja_tem_conta)
        assertEquals(SignInActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun aServerErrorShowsTryAgainWhichSendsTheFormAgain() {
        val screen = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        fill(screen, *morador)
        // The server is stopped only after filling, so the first send fails and shows the retry
        // action.
        server.stop()
        click(screen, R.id.form_submit_data)
        waitFor { screen.window.decorView.findViewById<View>(R.id.snackbar_action)?.isShown == true }
        server.start()
        click(screen, R.id.snackbar_action)
        // Exactly one form arrives: the retry, sent with the fields that were still filled. The
        // failed attempt never reached the server.
        waitFor { server.forms.size == 1 }
    }

    @Test
    fun contactSendsItsFormAndTheButtonsOpenTheirAppsOrSayTheAppIsMissing() {
        val screen = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        // An empty contact form is refused with the name message first.
        click(screen, R.id.form_submit_data)
        assertEquals(screen.getString(R.string.inform_your_name_txt), error(screen, R.id.form_name_layout))
        fill(screen, R.id.form_name_field to "João", R.id.form_email_field to "joao@example.com",
            R.id.form_ddd_field to "11", R.id.form_phone_field to "3333-0000", R.id.form_message_field to "Olá")
        click(screen, R.id.form_submit_data)
        waitFor { snackbarText(screen) == screen.getString(R.string.message_sent_successfully) }
        // The contact body is nested under "contato".
        assertEquals("joao@example.com", server.forms.single().getAsJsonObject("contato")["email"].asString)

        val dial = Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:+550000000000"))
        // A resolver entry is registered for this exact dial intent, so the phone button finds an
        // app and starts it.
        shadowOf(app.packageManager).addResolveInfoForIntent(dial, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.dialer"; name = "Dialer" }
        })
        click(screen, R.id.contact_tel_bt)
        assertEquals(dial.data, shadowOf(screen).nextStartedActivity.data)

        click(screen, R.id.contact_skype_bt)
        // No app is registered for the Skype button, so a dialog shows the missing-app message
        // with "skype" formatted in.
        assertEquals(screen.getString(R.string.error_application_not_found, "skype"), dialogMessage())
    }

    @Test
    fun theTestSystemFormCreatesADemonstrationUserThatSignsIn() {
        val screen = Robolectric.buildActivity(TestSystemRegisterActivity::class.java).setup().get()
        fill(screen, R.id.form_name_field to "Paula", R.id.form_company_field to "Condomínio Novo",
            R.id.form_email_field to "paula@example.com", R.id.form_ddd_field to "21",
            R.id.form_phone_field to "98888-0000", R.id.form_message_field to "Quero testar")
        click(screen, R.id.form_submit_data)
        // The server's answer is shown in a dialog that begins with "email: " and the entered
        // address.
        waitFor { dialogMessage()?.startsWith("email: paula@example.com") == true }
        pressDialog(DialogInterface.BUTTON_POSITIVE)
        val signIn = nextStarted(screen)
        // Confirming starts SignInActivity with ACTION_SIGN_IN. Fed that intent, SignInActivity
        // signs in by itself and opens the main screen.
        assertEquals(SignInActivity.ACTION_SIGN_IN, signIn.action)
        val signInScreen = Robolectric.buildActivity(SignInActivity::class.java, signIn).setup().get()
        assertEquals(MainUserActivity::class.java.name, nextStarted(signInScreen).component?.className)
    }

    @Test
    fun anEmptyTestSystemFieldIsMarkedAndAnErrorFromTheServerIsShown() {
        val screen = Robolectric.buildActivity(TestSystemRegisterActivity::class.java).setup().get()
        click(screen, R.id.form_submit_data)
        // Only the presence of an error is checked here, not its text.
        assertNotNull(error(screen, R.id.form_message_layout))
        // Unlike the test-system form that succeeds, this one uses the email of an account the
        // seed already has, and the server's refusal shows as the generic unknown-error snackbar.
        fill(screen, R.id.form_name_field to "Paula", R.id.form_email_field to "maria@condominio.com.br",
            R.id.form_ddd_field to "21", R.id.form_phone_field to "98888-0000", R.id.form_message_field to "Quero testar",
            R.id.form_company_field to "Condomínio Novo")
        click(screen, R.id.form_submit_data)
        waitFor { snackbarText(screen) == screen.getString(R.string.error_network_unknown_message) }
    }

    @Test
    fun hasNotAccountOpensTheContactForm() {
        val screen = Robolectric.buildActivity(HasNotAccountActivity::class.java).setup().get()
        // The subtitle comes from the possiveis_motivos string.
        assertEquals(screen.getString(R.string.possiveis_motivos), screen.supportActionBar?.subtitle)
        click(screen, R.id.has_not_acc_contact_bt)
        assertEquals(ContactActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }
}
