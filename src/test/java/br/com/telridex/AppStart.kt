package br.com.telridex

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.telridex.home.launcher.LauncherActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start of the app on its host, Robolectric: the stand-in ERP server runs, LauncherActivity is
 * launched and each screen the app opens is shown with its visible texts.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
class AppStart : ErpTest() {

    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        while (true) {
            show(activity)
            // Each screen gets up to 4 seconds to start another one; if none starts, the walk
            // ends.
            val end = System.currentTimeMillis() + 4_000
            while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                // waitFor { true } idles the main looper once and returns, so server replies and
                // timers can advance.
                waitFor { true }
                Thread.sleep(50)
            }
            // nextStartedActivity takes the intent off the queue, so the same start is never
            // followed twice.
            val next = shadowOf(activity).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
        }
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        texts(activity.window.decorView).forEach { println("   $it") }
    }

    /**
     * Only views that are shown count, and blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
