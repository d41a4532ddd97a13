/*
 * Runnable posted to the UI thread that passes the Google token to the presenter's sign-in.
 */
package br.com.telridex.home.login.signin

internal class GoogleTokenSignIn(
        private val task: GoogleSignInResultTask,
        private val token: String
) : Runnable {

    override fun run() {
        task.activity.mPresenter.doSignInGoogle(token)
    }
}
