package br.com.telridex.home.login.signin

internal class SignInActivityHandlerGoogleSignInResultClosure1x1(
        private val closure: SignInActivityHandlerGoogleSignInResultClosure,
        private val token: String
) : Runnable {

    override fun run() {
        closure.activity.mPresenter.doSignInGoogle(token)
    }
}
