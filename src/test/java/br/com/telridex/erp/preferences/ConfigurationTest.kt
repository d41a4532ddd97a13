/*
 * Robolectric tests cover the notification preferences screen. The first test calls the change
 * listener directly and checks that the ring and vibrate boxes follow the master switch, that the
 * choice is stored in shared preferences and that a new screen reads it back. The second test
 * opens the screen the way Android's app notification settings do, taps real list rows, and checks
 * how those taps change the system notifications that pushes post.
 */
package br.com.telridex.erp.preferences

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.preference.CheckBoxPreference
import android.preference.SwitchPreference
import android.widget.ListView
import br.com.telridex.ErpTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ConfigurationTest : ErpTest() {

    @Test
    fun turningNotificationsOffTurnsRingAndVibrateOffAndStoresIt() {
        val host = Robolectric.buildActivity(ConfigurationActivity::class.java).setup().get()
        val fragment = host.fragmentManager.findFragmentById(android.R.id.content) as ConfigurationFragment
        // The version row's summary must be exactly this string.
        assertEquals("1.0.3.29", fragment.findPreference("preference_version").summary)
        val notifications = fragment.findPreference("switch_notification_preferences") as SwitchPreference
        val ring = fragment.findPreference("check_ringtone_preferences") as CheckBoxPreference
        val vibrate = fragment.findPreference("check_vibrate_preferences") as CheckBoxPreference

        fragment.onPreferenceChange(notifications, false)
        assertFalse(ring.isEnabled || ring.isChecked || vibrate.isEnabled || vibrate.isChecked)
        val stored = app.getSharedPreferences(ConfigurationFragment.NAME_PREFERENCES, 0)
        // The stored map must hold exactly these three keys set to false, so any other key the
        // fragment writes fails this check.
        assertEquals(mapOf(ConfigurationFragment.KEY_ALL_NOTIFY to false, ConfigurationFragment.KEY_RING to false,
            ConfigurationFragment.KEY_VIBRATE to false), stored.all)

        val reopened = Robolectric.buildActivity(ConfigurationActivity::class.java).setup().get()
            .fragmentManager.findFragmentById(android.R.id.content) as ConfigurationFragment
        assertFalse((reopened.findPreference("switch_notification_preferences") as SwitchPreference).isChecked)
    }

    @Test
    fun androidsNotificationSettingsOpenThePreferencesAndSwitchingOffStopsNotifications() {
        // Android resolves this category to the activity the app declares for its notification
        // settings. That activity must host ConfigurationFragment.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES).setPackage(app.packageName)
        val answers = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val host = Robolectric.buildActivity(Class.forName(answers) as Class<Activity>, intent).setup().get()
        val fragment = host.fragmentManager.findFragmentById(android.R.id.content) as ConfigurationFragment
        val notifications = fragment.findPreference("switch_notification_preferences") as SwitchPreference
        val rows = fragment.preferenceScreen.rootAdapter
        // A tap finds the preference's row by identity in the root adapter and clicks that
        // ListView position, so it goes through the same path as a user tap.
        val tap = { preference: Any -> fragment.view!!.findViewById<ListView>(android.R.id.list)
            .performItemClick(null, (0 until rows.count).first { rows.getItem(it) === preference }, 0) }
        val tapNotifications = { tap(notifications) }
        signIn()
        // The app is marked as not in the foreground before any push arrives.
        inForeground(false)
        val posted = { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size }

        // The switch starts on, so the first tap turns it off.
        tapNotifications()
        assertFalse(notifications.isChecked)
        push("user_id" to "1", "destinatario_id" to "1", "id" to "c1", "msg" to "Desligado", "autor" to "Síndico")
        // With notifications off, push c1 posts nothing to NotificationManager.
        assertEquals(0, posted())

        tapNotifications()
        push("user_id" to "1", "destinatario_id" to "1", "id" to "c2", "msg" to "Ligado", "autor" to "Síndico")
        // Turning the switch back on lets c2 post, for a count of 1.
        assertEquals(1, posted())

        // vibration switched off after a notification was shown: the next one doesn't vibrate
        tap(fragment.findPreference("check_vibrate_preferences"))
        push("user_id" to "1", "destinatario_id" to "1", "id" to "c3", "msg" to "Sem vibrar", "autor" to "Síndico")
        val manager = app.getSystemService(NotificationManager::class.java)
        // The notification is found by its tag, which is the push's "id" field, and its channel is
        // read from NotificationManager.
        val channel = manager.getNotificationChannel(manager.activeNotifications.single { it.tag == "c3" }.notification.channelId)
        assertFalse(channel.shouldVibrate())
    }
}
