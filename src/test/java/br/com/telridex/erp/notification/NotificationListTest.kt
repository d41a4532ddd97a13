/*
 * Robolectric tests drive the notification list screen against the local test `server` from
 * ErpTest and compare the screen's list by id order through `ids`. The first test covers the whole
 * path: delivered and cached notifications show while the server is down, a pull to refresh
 * appends the server's items, a tap returns the item's path to the main screen, and pausing writes
 * the merged list to the cache. The other two tests cover marking all as read, state restore, the
 * empty message and the retry action after a failed load.
 */
package br.com.telridex.erp.notification

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import br.com.telridex.ErpTest
import br.com.telridex.R
import br.com.telridex.domain.Client
import br.com.telridex.domain.Notification
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.pushmessage.manager.NotificationReceivedManager
import br.com.telridex.system.accounts.AccountManager
import com.google.gson.JsonArray
import erpserver.ErpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class NotificationListTest : ErpTest() {

    /**
     * Reads the private `notificationList` field by reflection, so renaming that field breaks
     * these tests only when they run. The unchecked cast assumes every element is a
     * `Notification`.
     */
    private fun ids(screen: NotificationActivity): List<String> {
        val field = NotificationActivity::class.java.getDeclaredField("notificationList").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(screen) as List<Notification>).map { it.id }
    }

    @Test
    fun theListShowsCachedAndDeliveredAtOnceThenTheServersAndATapOpensItsUrl() {
        signIn()
        // Delivered through the push manager before the screen exists. remitteeId 1 is the
        // signed-in user; NotificationRulesTest shows that an item for remitteeId 2 is left out of
        // the delivered list.
        NotificationReceivedManager.notify(Notification(id = "n9", msg = "Portão aberto", remitteeId = 1))
        // With the server stopped, the first render can come only from the delivered list and the
        // cache that signing in filled.
        server.stop()
        val controller: ActivityController<NotificationActivity> = Robolectric.buildActivity(NotificationActivity::class.java).setup()
        val screen = controller.get()
        // The delivered n9 comes before the cached n1, and nothing from the server is present yet.
        assertEquals(kotlin.collections.listOf("n9", "n1"), ids(screen))
        server.start()
        pullToRefresh(screen.findViewById(R.id.notification_refresh))
        // The server's n2 is appended after the items already shown, and their order is kept.
        waitFor { ids(screen) == kotlin.collections.listOf("n9", "n1", "n2") }

        // Position 1 is n1. The tap finishes the screen with RESULT_OK and puts that
        // notification's path in the result intent's data.
        screen.onClickListener(null, 1)
        assertTrue(screen.isFinishing)
        val result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("gerenciar/cd/10/01-2026/avisos", result.dataString)

        // Pausing writes the merged list to the cache and clears the delivered count.
        controller.pause()
        var cached = emptyList<String>()
        // The assertion on the next line reads `cached` right away, so it expects this callback to
        // have run before the call returns.
        NotificationDAO.Local.getNotificationListFromCache(app) { list -> cached = list.map { it.id } }
        assertEquals(kotlin.collections.listOf("n9", "n1", "n2"), cached)
        waitFor { NotificationReceivedManager.getNotificationDeliveredCount() == 0 }

        // A client is selected before the main screen opens, so it has a client to open the
        // returned path under.
        AccountManager.instance.clientSelected = Client(10, "Jardim")
        val main = Robolectric.buildActivity(MainUserActivity::class.java).setup().get()
        main.onOptionsItemSelected(main.findViewById<Toolbar>(R.id.main_user_toolbar).menu.findItem(R.id.open_notification_activity_item_menu))
        // The intent captured from the list screen is fed back as the result, and the main screen
        // then adds a fragment tagged "avisos".
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, result)
        waitFor { main.supportFragmentManager.fragments.any { it.tag == "avisos" } }
    }

    @Test
    fun markAsReadMarksOnTheServerAndInTheListAndThenHidesItself() {
        signIn()
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // Both of the user's notifications must be loaded before the menu item is checked, because
        // it is shown only while something is unread.
        waitFor { ids(screen).size == 2 }
        val markAsRead = screen.findViewById<Toolbar>(R.id.notification_toolbar).menu.findItem(R.id.mark_as_read)
        assertTrue(markAsRead.isVisible)
        screen.onOptionsItemSelected(markAsRead)
        waitFor { !markAsRead.isVisible }
        // Every notification addressed to destinatario_id 1 on the server now has lida set to
        // true.
        assertTrue(server.notifications.filter { it["destinatario_id"].asLong == 1L }.all { it["lida"].asBoolean })
        val rotated = Robolectric.buildActivity(NotificationActivity::class.java).setup()
        // The state is saved right after setup, and the screen is then rebuilt from that Bundle.
        val state = android.os.Bundle().also { rotated.saveInstanceState(it) }
        waitFor { ids(rotated.get()).size == 2 }
        val restored = Robolectric.buildActivity(NotificationActivity::class.java).setup(state).get()
        // The count is checked without waitFor, so the restored screen must have both items as
        // soon as setup returns.
        assertEquals(2, ids(restored).size)
    }

    @Test
    fun anEmptyListSaysSoAndAnErrorOffersTryAgain() {
        server.stop()
        // Gson's JsonObject.add replaces the seed's notifications member, so this server answers
        // with an empty list.
        server = ErpServer(ErpServer.loadSeed().apply { add("notifications", JsonArray()) }).start()
        signIn()
        val empty = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // With an empty answer, the placeholder text view is shown.
        waitFor { empty.findViewById<View>(R.id.has_not_notification_text_view).isShown }

        server.stop()
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // A failed load shows a snackbar with an action button, which the test later uses as a
        // retry.
        waitFor { screen.window.decorView.findViewById<View>(R.id.snackbar_action)?.isShown == true }
        server.start()
        // The seed's first notification is appended to the running server, so the retry returns
        // exactly n1.
        server.notifications.add(ErpServer.loadSeed().getAsJsonArray("notifications")[0].asJsonObject)
        screen.findViewById<View>(R.id.snackbar_action).performClick()
        waitFor { ids(screen) == kotlin.collections.listOf("n1") }
        // Once items load, the empty placeholder is hidden again.
        assertFalse(screen.findViewById<View>(R.id.has_not_notification_text_view).isShown)
    }
}
