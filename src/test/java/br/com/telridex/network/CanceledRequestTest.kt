/*
 * Each test opens a request against a socket that never answers, cancels it, and checks that the
 * screen or view model ends its progress without any error shown.
 */
package br.com.telridex.network

import br.com.telridex.ErpTest
import br.com.telridex.R
import br.com.telridex.erp.main.MainUserViewModel
import br.com.telridex.home.login.signin.SignInActivity
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket

/** A canceled request (code -1505) is no error for the user. */
class CanceledRequestTest : ErpTest() {

    /** A server that takes the connection and never answers, so a request stays open until canceled. */
    private fun <T> silentServer(block: () -> T): T {
        // The test server is stopped first so port 8089 is free. `use` closes the socket after the
        // block, even when an assertion fails.
        server.stop()
        return ServerSocket(8089).use { block() }
    }

    @Test
    fun aCanceledMenuLoadShowsNoError() {
        signIn()
        silentServer {
            val model = MainUserViewModel()
            // Observers keep both LiveData active while the test reads their values.
            model.error.observeForever { }
            model.isLoadingState.observeForever { }
            model.loadMenuOf(10)
            // Loading must have started, so the request is open before it is canceled.
            waitFor { model.isLoadingState.value == true }
            NetworkConnection.cancelAllRequest()
            waitFor { model.isLoadingState.value == false }
            // After the cancel, loading ends and no error is published.
            assertNull(model.error.value)
        }
    }

    @Test
    fun aCanceledPasswordResetHidesItsProgress() {
        silentServer {
            val screen = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
            type(screen, R.id.sign_in_email_field, "maria@condominio.com.br")
            click(screen, R.id.sign_in_forgot_password)
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            NetworkConnection.cancelAllRequest()
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
        }
    }

    @Test
    fun aCanceledSignInShowsNoMessage() {
        silentServer {
            val screen = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
            type(screen, R.id.sign_in_email_field, "maria@condominio.com.br")
            type(screen, R.id.sign_in_password_field, "segredo123")
            click(screen, R.id.sign_in_email_pass_submit)
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            screen.mPresenter.cancelRequest()
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
            // The sleep leaves time for a late callback. Waiting on a condition cannot show that a
            // message never appears.
            Thread.sleep(200)
            assertNull(dialogMessage())
        }
    }
}
