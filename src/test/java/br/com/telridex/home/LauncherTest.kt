/*
 * Robolectric tests check that LauncherActivity routes by the stored account: it starts the login
 * screen when no user is stored and the main screen after signIn().
 */
package br.com.telridex.home

import br.com.telridex.ErpTest
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.home.launcher.LauncherActivity
import br.com.telridex.home.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class LauncherTest : ErpTest() {

    @Test
    fun withNobodySignedInTheLauncherOpensTheLoginScreen() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, nextStarted(launcher).component?.className)
    }

    @Test
    fun withAUserStoredTheLauncherOpensTheMainScreen() {
        // signIn() stores a user before the launcher is created, which changes the activity it
        // starts.
        signIn()
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertEquals(MainUserActivity::class.java.name, nextStarted(launcher).component?.className)
    }
}
