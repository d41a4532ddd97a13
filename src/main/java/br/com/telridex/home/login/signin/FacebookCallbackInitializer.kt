/*
 * Creates a new Facebook CallbackManager on each call.
 */
package br.com.telridex.home.login.signin

import com.facebook.CallbackManager

internal object FacebookCallbackInitializer : () -> CallbackManager {

    override fun invoke() = CallbackManager.Factory.create()

}
