package br.com.telridex.erp.preferences

import android.preference.CheckBoxPreference
import android.preference.SwitchPreference
import br.com.telridex.ErpTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class ConfigurationTest : ErpTest() {

    @Test
    fun turningNotificationsOffTurnsRingAndVibrateOffAndStoresIt() {
        val host = Robolectric.buildActivity(ConfigurationActivity::class.java).setup().get()
        val fragment = host.fragmentManager.findFragmentById(android.R.id.content) as ConfigurationFragment
        assertEquals("1.0.3.29", fragment.findPreference("preference_version").summary)
        val notifications = fragment.findPreference("switch_notification_preferences") as SwitchPreference
        val ring = fragment.findPreference("check_ringtone_preferences") as CheckBoxPreference
        val vibrate = fragment.findPreference("check_vibrate_preferences") as CheckBoxPreference

        fragment.onPreferenceChange(notifications, false)
        assertFalse(ring.isEnabled || ring.isChecked || vibrate.isEnabled || vibrate.isChecked)
        val stored = app.getSharedPreferences(ConfigurationFragment.NAME_PREFERENCES, 0)
        assertEquals(mapOf(ConfigurationFragment.KEY_ALL_NOTIFY to false, ConfigurationFragment.KEY_RING to false,
            ConfigurationFragment.KEY_VIBRATE to false), stored.all)

        val reopened = Robolectric.buildActivity(ConfigurationActivity::class.java).setup().get()
            .fragmentManager.findFragmentById(android.R.id.content) as ConfigurationFragment
        assertFalse((reopened.findPreference("switch_notification_preferences") as SwitchPreference).isChecked)
    }
}
