package br.com.telridex.home.login.signin

import com.facebook.CallbackManager

internal object SignInActivityMFacebookCallbackClosure2 : () -> CallbackManager {

    override fun invoke() = CallbackManager.Factory.create()

}
