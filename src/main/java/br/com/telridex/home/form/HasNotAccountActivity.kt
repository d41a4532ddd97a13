/*
 * Shows a screen with a toolbar whose subtitle lists possible reasons, and whose up arrow closes
 * the screen by finishing the activity; as a click listener it starts ContactActivity when the
 * clicked view is the contact button.
 */
package br.com.telridex.home.form

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import br.com.telridex.R
import br.com.telridex.home.form.contact.ContactActivity
import kotlinx.android.synthetic.main.activity_has_not_account.*

class HasNotAccountActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_has_not_account)

        setSupportActionBar(has_not_acc_toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.subtitle = getString(R.string.possiveis_motivos)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                // Returning true marks the up press as handled, so the superclass never receives
                // it.
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.has_not_acc_contact_bt -> startActivity(Intent(this, ContactActivity::class.java))
        }
    }

}
