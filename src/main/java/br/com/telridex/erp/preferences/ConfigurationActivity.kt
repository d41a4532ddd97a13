/*
 * Shows ConfigurationFragment as the whole content of a plain Activity through the platform
 * fragment manager.
 */
package br.com.telridex.erp.preferences

import android.app.Activity
import android.os.Bundle

/**
 * Tela que hospeda as preferências de notificação (ConfigurationFragment).
 */
class ConfigurationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation; after a recreation, the system restores the fragment
        // itself.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                .replace(android.R.id.content, ConfigurationFragment())
                .commit()
        }
    }
}
