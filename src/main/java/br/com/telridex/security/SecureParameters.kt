/*
 * Assembles per-request parameters for the device, app version, current time and signed-in user.
 * The public getter passes the application's base context to the private builder, which reads the
 * environment, account and device singletons each time it is called.
 */
package br.com.telridex.security

import android.content.Context
import br.com.telridex.App
import br.com.telridex.BuildConfig
import br.com.telridex.domain.Device
import br.com.telridex.environment.EnvironmentManager
import br.com.telridex.extensions.md5
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.util.Util

class SecureParameters {
    companion object {
        val KEY_OS = "os"
        val KEY_TIME = "time"
        val KEY_DEVICE_ID = "device_id"
        val KEY_ERP_TOKEN = "erp_token"
        val KEY_USER_TOKEN = "user_token"
        val KEY_APP_VERSION = "app_version"

        fun getSecureParams(): Map<String, Any?> = getSecureParams(App.instance.baseContext)

        private fun getSecureParams(context: Context): Map<String, Any?> {
            val params = mutableMapOf<String, Any?>()
            val currentDateFormatted = Util.getCurrentDateFormatted(Util.FORMAT_DEFAULT_DATE_SC)
            // The MD5 input is the same timestamp sent under KEY_TIME followed by the environment
            // salt, so both values come from one clock read.
            val erpToken = "$currentDateFormatted${EnvironmentManager.current.erpSalt}".md5()
            val userToken = AccountManager.instance.currentUser?.token
            val currentDevice = Device.getCurrent(context)
            params[KEY_OS] = currentDevice.OS
            params[KEY_TIME] = currentDateFormatted
            params[KEY_ERP_TOKEN] = erpToken
            params[KEY_APP_VERSION] = BuildConfig.VERSION_CODE
            // A missing user token or device id leaves its key out of the map instead of storing
            // null.
            userToken?.let { params[KEY_USER_TOKEN] = it }
            currentDevice.id?.let { params[KEY_DEVICE_ID] = it }
            return params.toMap()
        }
    }

}
