/*
 * Shows a web page inside a toolbar screen. The URL comes from the launching intent's data and is
 * handed to a WebViewFragment. The app bar takes the selected client's theme color when one is
 * set, and closing the screen slides it down.
 */
package br.com.telridex.erp.modules.web

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import br.com.telridex.R
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.view.SCToolbar

import com.google.android.material.appbar.AppBarLayout

class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        supportActionBarConfiguration()

        // Color.parseColor throws IllegalArgumentException if the configured color string is
        // malformed.
        AccountManager.instance.clientSelected?.config?.theme?.menuBackgroundColor?.let { bgMenu ->
            findViewById<AppBarLayout>(R.id.webAppbar).setBackgroundColor(Color.parseColor(bgMenu))
        }

        // Without intent data no fragment is added, so the container stays empty.
        intent.data?.let {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, WebViewFragment().apply {
                    arguments = Bundle().apply {
                        // The URL is passed as a string under the key "mfm_url", which
                        // WebViewFragment must read with the same key.
                        putString("mfm_url", it.toString())
                    }
                })
                .commitAllowingStateLoss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The toolbar's up arrow closes the screen, and the event is still passed on to super.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun finish() {
        super.finish()
        // Setting the exit animation here covers every way the screen is closed, not only the up
        // arrow.
        overridePendingTransition(R.anim.no_change, R.anim.slide_out_top_to_down)
    }

    private fun supportActionBarConfiguration() {
        setSupportActionBar(findViewById<SCToolbar>(R.id.web_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
