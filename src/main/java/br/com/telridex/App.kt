/*
 * Application subclass that, on process start, keeps itself for static access, runs the preference
 * migration, checks pending device work, then fetches remote config.
 */
package br.com.telridex

import android.app.Application
import android.content.Context
import br.com.telridex.system.device.DeviceService
import br.com.telridex.util.RemoteConfigHelper

open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        _instance = this

        //Init methods
        Migrate.startMigration(this)

        DeviceService(this).checkIfHasAnyPending()

        RemoteConfigHelper.instance.fetchRemoteConfig(true)
    }

    companion object {

        /**
         * Set in onCreate; reading instance before that throws.
         */
        private lateinit var _instance: App

        @JvmStatic
        val instance: App
            get() = _instance
    }
}
