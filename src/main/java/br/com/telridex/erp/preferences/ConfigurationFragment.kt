/*
 * Loads a preference screen from XML and keeps three settings (a notification master switch,
 * ringtone and vibrate) in a private SharedPreferences file, and shows the app version as a
 * summary. onCreate inflates the screen and binds the widgets and listeners, then opens the store
 * and one shared editor that every later handler writes through. checkPreferences and
 * setInfoVersion need both steps done first. The master switch drives the two checkboxes: off
 * disables and unchecks them, and on re-enables and checks them.
 */
package br.com.telridex.erp.preferences

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Vibrator
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.SwitchPreference
import android.util.Log

import br.com.telridex.R

/**
 * Checkboxes report through onPreferenceClick; the master switch reports through
 * onPreferenceChange.
 */
class ConfigurationFragment : PreferenceFragment(), Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Looked up with findPreference in the inflated XML; if a key is missing there, the cast in
     * accessView throws.
     */
    private val keyNotification = "switch_notification_preferences"
    private val keyRingtone = "check_ringtone_preferences"
    private val keyVibrate = "check_vibrate_preferences"
    private val keyInfoApp = "preference_version"

    private var versionInformationPreferences: Preference? = null
    private var notificationPreferences: SwitchPreference? = null
    private var ringtonePreferences: CheckBoxPreference? = null
    private var vibratePreferences: CheckBoxPreference? = null

    /**
     * Set in onCreate and used without null checks, so no handler may run before onCreate
     * finishes.
     */
    private var mContext: Context? = null
    private var settingsPreferences: SharedPreferences? = null
    private var editor: SharedPreferences.Editor? = null

    internal var TAG = "PreferencesConfig"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.configuration)
        accessView()

        mContext = getActivity()
        // Reads the NAME_PREFERENCES file, not the store the widgets persist to by default, so the
        // two are kept in step by hand here.
        settingsPreferences = mContext!!.getSharedPreferences(NAME_PREFERENCES, Context.MODE_PRIVATE)
        editor = settingsPreferences!!.edit()
        Log.i(TAG, "onCreate: " + settingsPreferences!!.getAll())

        checkPreferences()
        setInfoVersion()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun accessView() {
        // Each cast throws if the key is absent or the widget has another type.
        notificationPreferences = findPreference(keyNotification) as SwitchPreference
        ringtonePreferences = findPreference(keyRingtone) as CheckBoxPreference
        vibratePreferences = findPreference(keyVibrate) as CheckBoxPreference
        versionInformationPreferences = findPreference(keyInfoApp)

        ringtonePreferences!!.onPreferenceClickListener = this
        vibratePreferences!!.onPreferenceClickListener = this
        // A change listener gets the new value before the switch stores it, so the value is passed
        // on instead of reading isChecked.
        notificationPreferences!!.onPreferenceChangeListener = this

    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val key = preference.key
        Log.i("PreferencesClick", "onPreferenceClick (" + preference + ")")
        when (key) {
            // The switch has no click listener, so this branch never does anything.
            keyNotification -> {
            }
            keyRingtone -> clickPreferenceRingtone()
            keyVibrate -> clickPreferenceVibrate()
        }
        return true
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        Log.i("PreferencesClick", "newValue " + newValue)
        // A switch supplies a Boolean; other value types would make this cast throw.
        clickPreferenceNotification(newValue as Boolean)
        return true
    }

    private fun clickPreferenceNotification(isCheck: Boolean) {
        Log.i("PreferencesClick", "isCheck " + isCheck)

        // Turning on writes true for all three keys, because both helpers read the checkboxes just
        // checked. Turning off writes false for all three the same way.
        if (isCheck) {
            ringtonePreferences!!.isEnabled = true
            ringtonePreferences!!.isChecked = true
            vibratePreferences!!.isEnabled = true
            vibratePreferences!!.isChecked = true


            editor!!.putBoolean(KEY_ALL_NOTIFY, true)
            editor!!.apply()

            // Vibrate is now checked, so this call also buzzes the device once.
            clickPreferenceRingtone()
            clickPreferenceVibrate()
        } else {
            ringtonePreferences!!.isEnabled = false
            ringtonePreferences!!.isChecked = false
            vibratePreferences!!.isChecked = false
            vibratePreferences!!.isEnabled = false

            editor!!.putBoolean(KEY_ALL_NOTIFY, false)
            editor!!.apply()

            clickPreferenceRingtone()
            clickPreferenceVibrate()

        }
    }


    private fun clickPreferenceRingtone() {
        // The checkbox has already toggled before its click listener runs, so this reads the new
        // state.
        val isChecked = ringtonePreferences!!.isChecked
        editor!!.putBoolean(KEY_RING, isChecked)
        editor!!.apply()
    }


    private fun clickPreferenceVibrate() {
        Log.d(TAG, "clickPreferenceVibrate: Pass")
        val isChecked = vibratePreferences!!.isChecked

        if (isChecked) {
            Log.d(TAG, "clickPreferenceVibrate: in if")
            //Vibrate device if true
            val v = mContext!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Vibrates for 400 ms. The VIBRATE permission must be declared for this call.
            v.vibrate(400)
        }
        editor!!.putBoolean(KEY_VIBRATE, isChecked)
        editor!!.apply()
    }

    fun checkPreferences() {
        // A missing key defaults to true, so on first run everything shows as on.
        notificationPreferences!!.isChecked = settingsPreferences!!.getBoolean(KEY_ALL_NOTIFY, true)

        ringtonePreferences!!.isChecked = settingsPreferences!!.getBoolean(KEY_RING, true)
        vibratePreferences!!.isChecked = settingsPreferences!!.getBoolean(KEY_VIBRATE, true)

        // The dependents are usable only while the master switch is on.
        ringtonePreferences!!.isEnabled = notificationPreferences!!.isChecked
        vibratePreferences!!.isEnabled = notificationPreferences!!.isChecked
    }

    private fun setInfoVersion() {
        var versionName: String
        try {
            versionName = mContext!!.packageManager.getPackageInfo(mContext!!.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // The summary is left blank if the package can't be found.
            versionName = ""
        }

        versionInformationPreferences!!.summary = versionName

        Log.i("Configuração", "Version app->" + versionName)
    }

    /**
     * Writes all three keys as true, then runs the master-on path, which writes them again and
     * vibrates.
     */
    private fun setDefaultPreferences() {
        editor!!.putBoolean(KEY_ALL_NOTIFY, true)
        editor!!.putBoolean(KEY_RING, true)
        editor!!.putBoolean(KEY_VIBRATE, true)
        editor!!.apply()
        clickPreferenceNotification(true)
    }

    companion object {

        /**
         * Keys into the NAME_PREFERENCES file.
         */
        val NAME_PREFERENCES = "SETTINGS_PREFERENCES"
        val KEY_ALL_NOTIFY = "ALL_NOTIFY_PREFERENCES"
        val KEY_RING = "RING_PREFERENCES"
        val KEY_VIBRATE = "VIBRATE_PREFERENCES"
    }
}
