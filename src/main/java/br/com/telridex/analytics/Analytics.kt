/*
 * Wraps Firebase Analytics to log app events with typed parameter objects. logEventModuleOpened
 * builds a ModuleEventParameters through a receiver lambda, turns it into a Bundle and logs it as
 * the open-module event.
 */
package br.com.telridex.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class Analytics private constructor(mContext: Context) {

    /**
     * Created on the first logged event, not when the wrapper is built.
     */
    private val mFirebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(mContext) }

    object Event {
        const val OPEN_MODULE = "sc_open_module"
    }

    sealed class EventParameters {

        class ModuleEventParameters : EventParameters() {

            /**
             * The caller's lambda must set key, url and className, or toBundle throws
             * UninitializedPropertyAccessException.
             */
            lateinit var key: String
            lateinit var url: String
            lateinit var className: String

            val MODULE_KEY = "sc_module_key"
            val MODULE_CLASS_NAME = "sc_module_class_name"
            val MODULE_URL_CONTROLLER = "sc_module_url_controller"

            override fun toBundle() = Bundle().apply {
                putString(MODULE_KEY, key)
                putString(MODULE_URL_CONTROLLER, url)
                putString(MODULE_CLASS_NAME, className)
            }
        }

        abstract fun toBundle(): Bundle
    }

    /**
     * Util method to register the Open Module on a common entry
     */
    fun logEventModuleOpened(parameters: EventParameters.ModuleEventParameters.() -> Unit) {
        EventParameters.ModuleEventParameters()
            .apply(parameters)
            .also { logEvent(Event.OPEN_MODULE, it) }
    }

    private fun logEvent(event: String, params: EventParameters) {
        mFirebaseAnalytics.logEvent(event, params.toBundle())
    }

    companion object {
        /**
         * Returns a new wrapper on each call; nothing is cached here.
         */
        @JvmStatic
        fun getInstance(context: Context) = Analytics(context)
    }
}
