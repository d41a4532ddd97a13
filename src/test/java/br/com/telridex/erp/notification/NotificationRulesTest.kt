/*
 * Robolectric tests check three rules behind the notification screens: the delivered-notification
 * store of NotificationReceivedManager, how a Notification is marked read and compared, and the
 * snackbar message the list screen shows for each kind of load failure.
 */
package br.com.telridex.erp.notification

import android.content.Context
import android.net.ConnectivityManager
import br.com.telridex.ErpTest
import br.com.telridex.R
import br.com.telridex.domain.Notification
import br.com.telridex.pushmessage.manager.NotificationReceivedManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NotificationRulesTest : ErpTest() {

    @Test
    fun deliveredNotificationsAreKeptNewestFirstAndRemovedOneByOne() {
        signIn()
        // Three notifications are delivered for the signed-in user (remitteeId 1) and one for
        // remitteeId 2, which is left out of the list that follows.
        listOf("a", "b", "c").forEach { NotificationReceivedManager.notify(Notification(id = it, remitteeId = 1)) }
        NotificationReceivedManager.notify(Notification(id = "other", remitteeId = 2))
        // The newest delivery comes first: a, b, c come out as c, b, a.
        assertEquals(listOf("c", "b", "a"), NotificationReceivedManager.getNotificationsDelivered().map { it.id })
        // The argument carries only the id. It still matches the stored "b", because equality goes
        // by id, as the next test shows.
        NotificationReceivedManager.removeNotificationDelivered(Notification(id = "b"))
        // The count is polled until it drops to 2, and only then is the order checked.
        waitFor { NotificationReceivedManager.getNotificationDeliveredCount() == 2 }
        assertEquals(listOf("c", "a"), NotificationReceivedManager.getNotificationsDelivered().map { it.id })
    }

    @Test
    fun aNotificationIsMarkedReadOnceAndIsEqualByItsId() {
        val notification = Notification(id = "n1", msg = "a")
        notification.markAsRead()
        val readAt = notification.readedAt
        assertTrue(notification.isRead && readAt != null)
        // A second markAsRead keeps the first readedAt.
        notification.markAsRead()
        assertEquals(readAt, notification.readedAt)
        // Equality and hashing use only the id, so a different msg still matches in a HashSet,
        // while a different id never does.
        assertEquals(Notification(id = "n1", msg = "b"), notification)
        assertTrue(notification in hashSetOf(Notification(id = "n1", msg = "b")))
        assertNotEquals(Notification(id = "n2", msg = "a"), notification)
    }

    @Test
    fun listErrorsSayWhatFailed() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connected = connectivity.activeNetworkInfo
        // With no active network, the offline message is expected as soon as setup returns,
        // without waitFor.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        assertEquals(offline.getString(R.string.error_network_device_without_internet_connection_message), snackbarText(offline))

        shadowOf(connectivity).setActiveNetworkInfo(connected)
        val expired = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // This test never calls signIn, and the server's session-expired text is shown word for
        // word.
        waitFor { snackbarText(expired) == "Sessão expirada, entre novamente" }

        server.stop()
        val down = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // With the server unreachable, the generic unknown-error string is shown.
        waitFor { snackbarText(down) == down.getString(R.string.error_network_unknown_message) }
    }
}
