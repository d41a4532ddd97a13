/*
 * Wraps one Firebase Remote Config instance, built lazily with developer mode off and defaults
 * from an XML resource. The companion's lazy instance is the only way to build it.
 * fetchRemoteConfig fetches, then activates the fetched values so that Parameters reads them from
 * fbRemoteConfig.
 */
package br.com.telridex.util

import android.util.Log
import br.com.telridex.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class RemoteConfigHelper
private constructor() {

    private val tag by lazy { RemoteConfigHelper::class.java.simpleName }

    val fbRemoteConfig by lazy {
        val result = FirebaseRemoteConfig.getInstance()
        val paramsRemote = FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build()
        result.setConfigSettings(paramsRemote)
        result.setDefaults(R.xml.remote_config_defaults)
        result
    }

    val parameters by lazy { Parameters(fbRemoteConfig) }

    /**
     * Método. Atualizar as configurações do [fbRemoteConfig]
     */
    fun fetchRemoteConfig(isNeedRefreshNow: Boolean = false) {
        // Zero disables caching; it stays zero when isNeedRefreshNow is true, forcing a fresh
        // fetch.
        var cacheExpiration: Long = 0
        if (!isNeedRefreshNow) {
            // Developer mode is set off in fbRemoteConfig, so this normally yields 60 * 30 = 1800
            // seconds.
            cacheExpiration = if (fbRemoteConfig.info.configSettings.isDeveloperModeEnabled) {
                // If developer mode is enabled reload parameters instantly!
                0
            } else {
                // Any subsequent fetch calls will be throttled to the configured limit.
                60 * 30.toLong()
            }
        }
        fbRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(OnCompleteListener { task ->
            if (task.isSuccessful) {
                // Without activation, fetched values stay inactive. On failure the error is only
                // logged and the prior active values remain.
                fbRemoteConfig.activateFetched()
            } else {
                Log.e(tag, "fetchRemoteConfig", task.exception)
            }
        })
    }

    /**
     * Retorna os valores para os [parameters] do remote config
     */
    class Parameters(private val remoteConfig: FirebaseRemoteConfig) {

        fun getNativeModulesDisabled(): Array<String> {
            var result: Array<String>? = null
            // In developer mode the remote string is skipped and an empty array is returned.
            val remoteValue = if (!remoteConfig.info.configSettings.isDeveloperModeEnabled) {
                remoteConfig.getString("native_modules_disabled")
            } else {
                null
            }
            remoteValue?.let {
                try {
                    // Expects a JSON string array, e.g. ["a","b"] gives two entries. Malformed
                    // JSON leaves result null.
                    result = Gson().fromJson<Array<String>>(it, Array<String>::class.java)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                }
                result?.let {
                    return result!!
                }
            }
            return arrayOf()
        }
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so every caller shares one instance.
         */
        val instance by lazy { RemoteConfigHelper() }
    }
}
