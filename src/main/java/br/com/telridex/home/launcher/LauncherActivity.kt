/*
 * Splash screen that waits, then opens the main screen for an online user or the login screen
 * otherwise. A timer starts in onResume and is cancelled in onPause, so leaving the screen stops
 * navigation. After the first pause, the delay drops so that coming back moves on almost at once.
 */
package br.com.telridex.home.launcher

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.telridex.R
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.home.login.LoginActivity
import br.com.telridex.system.accounts.AccountManager
import java.util.Timer
import java.util.TimerTask

class LauncherActivity : AppCompatActivity() {

    @Suppress("PrivatePropertyName")
    private val TAG = "LauncherActivity"

    //valor padrao
    private var DELAY_TO_NEXT_ACTIVITY = 2000L

    /**
     * Null whenever no navigation is pending.
     */
    private var mNextActivityTimer: Timer? = null

    private fun isUserOnline() : Boolean {
        return AccountManager.instance.userState == AccountManager.State.ONLINE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
    }

    override fun onResume() {
        super.onResume()
        startTimerToNextActivity()
    }

    override fun onPause() {
        super.onPause()
        cancelTimerToNextActivity()
    }

    private fun startTimerToNextActivity() {
        // Daemon timer, so its thread does not keep the process alive. The task runs off the main
        // thread, which is why it posts to runOnUiThread.
        mNextActivityTimer = Timer("next_activity", true)
        mNextActivityTimer?.schedule(object : TimerTask() {

            override fun run() {
                runOnUiThread {
                    startNextActivity()
                }
            }

        }, DELAY_TO_NEXT_ACTIVITY)
    }

    private fun cancelTimerToNextActivity() {
        mNextActivityTimer?.cancel()
        mNextActivityTimer = null
        // The first resume waits 2000 ms; after a pause, the next resume waits only 50 ms.
        DELAY_TO_NEXT_ACTIVITY = 50L
    }

    internal fun startNextActivity() {

        // Only the ONLINE state goes to the main screen; every other state goes to login.
        when {
            isUserOnline() -> startMainUserActivity()
            else -> startLoginActivity()
        }

    }
    private fun startLoginActivity() {

        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        // Only the login route turns off the transition animation; finish removes this screen so
        // that Back does not return to it.
        overridePendingTransition(0, 0)
        finish()
    }

    private fun startMainUserActivity() {

        val intent = Intent(this, MainUserActivity::class.java)
        startActivity(intent)
        finish()
    }

}
