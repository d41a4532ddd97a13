/*
 * Turns a Google sign-in result intent into an OAuth access token and hands it to the sign-in
 * presenter on the UI thread. GoogleAuthUtil.getToken blocks, so this task must run off the main
 * thread. Any failure is only printed, and no sign-in follows.
 */
package br.com.telridex.home.login.signin

import android.content.Intent

import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.Auth

internal class GoogleSignInResultTask(internal val activity: SignInActivity, private val data: Intent?) : () -> Unit {

    override fun invoke() {
        try {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            val accessToken = GoogleAuthUtil.getToken(activity, result?.signInAccount?.email, "oauth2:profile email")
            accessToken?.let { activity.runOnUiThread(GoogleTokenSignIn(this, it)) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
