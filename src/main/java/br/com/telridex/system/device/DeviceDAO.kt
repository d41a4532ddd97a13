/*
 * Keeps this device's id, push token and user token in a private preferences file with an
 * in-memory mirror, and builds Device values from them. getCurrent merges memory with stored
 * values. When there is no push token, it asks Firebase for one asynchronously, so the token only
 * shows up in later calls after the listener stores it. updateDeviceData and deleteDeviceData
 * manage the id and user token, and only updateDeviceDataToken writes the push token.
 */
package br.com.telridex.system.device

import android.content.Context
import android.os.Build
import android.util.Log
import br.com.telridex.domain.Device
import com.google.firebase.iid.FirebaseInstanceId

class DeviceDAO {

    object Local {

        private val TAG = "DeviceDAO"

        private val DEVICE_ID_KEY = "device_id"
        private val DEVICE_TOKEN_KEY = "device_token"
        private val DEVICE_USER_TOKEN_KEY = "device_user_token"

        private val DEVICE_PREFERENCES_NAME = "br.com.telridex.device"


        /**
         * Only the update and delete methods write to this mirror; getCurrentDeviceData only reads
         * it.
         */
        private val _currentDeviceData: DeviceData by lazy {
            DeviceData()
        }

        private val _current: Device by lazy {
            // The fixed fields are set once, and getCurrent overwrites id and tokens on this
            // shared instance before returning copy().
            Device(OS = "Android", OSVersion = Build.VERSION.SDK_INT.toString(), pushPlatform = "GCM")
        }

        fun getCurrent(context: Context): Device {
            val currentDeviceData = getCurrentDeviceData(context)
            // This call still returns a null token; the request is sent again on each call until
            // one completes.
            if (currentDeviceData.token == null) {
                FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.i(TAG, "getInstanceId failed", task.exception)
                        return@addOnCompleteListener
                    }

                    task.result?.token?.let { newToken ->
                        Log.i(TAG, "getCurrent TOKEN gerado")

                        // currentDeviceData is a fresh object, so this does not reach the returned
                        // Device; updateDeviceDataToken persists the token and updates the mirror.
                        currentDeviceData.token = newToken
                        updateDeviceDataToken(context, newToken)
                    }
                }
            }

            _current.id = currentDeviceData.id
            _current.token = currentDeviceData.token
            _current.userToken = currentDeviceData.userToken

            return _current.copy()
        }

        private fun getCurrentDeviceData(context: Context): DeviceData {
            val sharedPreferences by lazy {
                context.getSharedPreferences(DEVICE_PREFERENCES_NAME, Context.MODE_PRIVATE)
            }

            // Each field prefers memory and falls back to its own key; a stored id that is not a
            // decimal number makes toLong throw NumberFormatException.
            val id: Long? = _currentDeviceData.id ?: sharedPreferences.getString(DEVICE_ID_KEY, null)?.toLong()
            val token: String? = _currentDeviceData.token ?: sharedPreferences.getString(DEVICE_TOKEN_KEY, null)
            val userToken: String? = _currentDeviceData.userToken ?: sharedPreferences.getString(DEVICE_USER_TOKEN_KEY, null)

            return DeviceData(id, token, userToken)
        }

        fun deleteDeviceData(context: Context) {
            // The push token key stays, so a later getCurrent keeps that token and makes no
            // Firebase request.
            context.getSharedPreferences(DEVICE_PREFERENCES_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .remove(DEVICE_ID_KEY)
                    .remove(DEVICE_USER_TOKEN_KEY)
                    .apply()

            _currentDeviceData.id = null
            _currentDeviceData.userToken = null
        }

        fun updateDeviceData(context: Context, deviceData: Device) {
            // Passing a null id or userToken to putString removes that key, which matches the null
            // values put in the mirror.
            context.getSharedPreferences(DEVICE_PREFERENCES_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(DEVICE_ID_KEY, deviceData.id?.toString())
                    .putString(DEVICE_USER_TOKEN_KEY, deviceData.userToken)
                    .apply()

            _currentDeviceData.id = deviceData.id
            _currentDeviceData.userToken = deviceData.userToken
        }

        fun updateDeviceDataToken(context: Context, newToken: String) {
            context.getSharedPreferences(DEVICE_PREFERENCES_NAME, Context.MODE_PRIVATE)
                    .edit()
                    .putString(DEVICE_TOKEN_KEY, newToken)
                    .apply()

            _currentDeviceData.token = newToken
        }

        /**
         * User pelo DeviceDao
         */
        private data class DeviceData(var id: Long? = null,
                                      var token: String? = null,
                                      var userToken: String? = null)
    }
}
