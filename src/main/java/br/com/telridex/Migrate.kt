/*
 * Runs one-time data migrations when the installed version code is higher than the one saved in
 * private preferences. startMigration compares the saved code with BuildConfig.VERSION_CODE. When
 * the saved code is lower, it moves a saved FCM token from the old device preferences into
 * DeviceDAO.Local, then records the current code so the work runs once per upgrade.
 */
package br.com.telridex

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import br.com.telridex.system.device.DeviceDAO

class Migrate {

    companion object {
        private const val MIGRATE_PREFERENCES_NAME =  "br.com.telridex.migrate"
        private const val VERSION_CODE_KEY =  "version_code"
        private const val CURRENT_VERSION =  BuildConfig.VERSION_CODE

        private fun getLastVersion(context: Context): Int {
            val preferences = context.getSharedPreferences(MIGRATE_PREFERENCES_NAME, Context.MODE_PRIVATE)
            // Returns -1 when nothing is stored, so a first run always counts as needing
            // migration.
            return preferences.getInt(VERSION_CODE_KEY, -1)
        }

        private fun updateLastVersion(context: Context) {
            context.getSharedPreferences(MIGRATE_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putInt(VERSION_CODE_KEY, CURRENT_VERSION).apply()
        }

        private fun isNeeded(context: Context): Boolean {
            return getLastVersion(context) < CURRENT_VERSION
        }

        fun startMigration(context: Context) {
            if (isNeeded(context)) {
                migrateFCMToken(context)
                // Saved only after migrateFCMToken returns, so an exception there skips the update
                // and the migration runs again on the next start.
                updateLastVersion(context)
            }
        }

        private fun migrateFCMToken(context: Context) {
            val oldPreferencesName = "br.com.telridex.service.DEVICE_PREFERENCES"

            val sharedPreferences = context.getSharedPreferences(oldPreferencesName, Context.MODE_PRIVATE)
            val currentFCMToken = sharedPreferences.getString("CURRENT_TOKEN", null)

            if (currentFCMToken != null) {
                DeviceDAO.Local.updateDeviceDataToken(context, currentFCMToken)
            }

            // The old file is emptied on every SDK level; deleting the file itself needs API 24
            // (N) or later.
            sharedPreferences.edit().clear().apply()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.deleteSharedPreferences(oldPreferencesName)
            }
        }
    }
}
