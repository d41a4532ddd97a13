/*
 * Copies a link passed in an intent to the clipboard, shows a short toast and then closes itself.
 * copyLinkIntent builds the matching intent.
 */
package br.com.telridex.erp

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.telridex.R
import br.com.telridex.extensions.showToastShort

class ClipboardActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

		// Any other action copies nothing and goes straight to finish.
		when (intent.action) {
			"br.com.telridex.action.COPY_LINK_TO_CLIPBOARD" -> {
					// getStringExtra returns null if the link extra is absent, so the clip text is
					// then null.
					val clip = ClipData.newPlainText("clip", intent.getStringExtra("link"))
					clipboard.setPrimaryClip(clip)
					showToastShort(getString(R.string.clipboard_link_copied_msg))
			}
		}

		// Runs for every action, so the activity always ends inside onCreate.
		finish()
	}

	companion object {
		const val ACTION_COPY_LINK_TO_CLIPBOARD = "br.com.telridex.action.COPY_LINK_TO_CLIPBOARD"
		const val EXTRA_LINK = "link"

		fun copyLinkIntent(uri: String): Intent {
			return Intent(ACTION_COPY_LINK_TO_CLIPBOARD).putExtra(EXTRA_LINK, uri)
		}
	}
}
