package br.com.telridex.security

import android.content.Context
import br.com.telridex.App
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
            val list = mutableMapOf<String, Any?>()
            val currentDateFormatted = Util.getCurrentDateFormatted(Util.FORMAT_DEFAULT_DATE_SC)
            val erpToken = "$currentDateFormatted${EnvironmentManager.current.erpSalt}".md5()
            val userToken = AccountManager.instance.currentUser?.token
            val currentDevice = Device.getCurrent(context)
            list[KEY_OS] = currentDevice.OS
            list[KEY_TIME] = currentDateFormatted
            list[KEY_ERP_TOKEN] = erpToken
            list[KEY_APP_VERSION] = 3029
            userToken?.let { list[KEY_USER_TOKEN] = it }
            currentDevice.id?.let { list[KEY_DEVICE_ID] = it }
            return list.toMap()
        }
    }

}
