/*
 * Lazily builds one shared Environment from string resources the first time current is read, so
 * App.instance must exist by then.
 */
package br.com.telridex.environment

import br.com.telridex.App
import br.com.telridex.R

object EnvironmentManager {
	val current: Environment by lazy {

		val app = App.instance

		val host = "${app.getString(R.string.schema)}://${app.getString(R.string.host)}/"

		val erpSalt = app.getString(R.string.erp_salt)

		val userSalt = app.getString(R.string.user_salt)

		Environment(host, erpSalt, userSalt)
	}

	data class Environment(val host: String, val erpSalt: String, val userSalt: String)
}
