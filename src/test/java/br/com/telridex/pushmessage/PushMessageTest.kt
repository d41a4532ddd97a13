package br.com.telridex.pushmessage

import android.app.NotificationManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import br.com.telridex.ErpTest
import br.com.telridex.R
import br.com.telridex.domain.Client
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.erp.notification.NotificationActivity
import br.com.telridex.pushmessage.manager.NotificationReceivedManager
import br.com.telridex.system.accounts.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Firebase delivers push messages to the service that answers MESSAGING_EVENT. */
class PushMessageTest : ErpTest() {

    /**
     * user_id and destinatario_id share one value, so a message can be aimed at another user, as
     * p3 is.
     */
    private fun message(id: String, userId: String = "1") = arrayOf("user_id" to userId, "destinatario_id" to userId,
        "id" to id, "msg" to "Mensagem $id", "autor" to "Síndico", "url" to "gerenciar/cd/10/01-2026/avisos")

    @Test
    fun aMessageForTheUserIsDeliveredToTheOpenListOrAsASystemNotification() {
        signIn()
        // In the foreground a message goes to the open list and the toolbar badge, not to a system
        // notification.
        inForeground(true)
        AccountManager.instance.clientSelected = Client(10, "Jardim")
        val main = Robolectric.buildActivity(MainUserActivity::class.java).setup().get()
        val list = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        push(*message("p1"))
        assertEquals(1, NotificationReceivedManager.getNotificationDeliveredCount())
        val badge = { main.findViewById<Toolbar>(R.id.main_user_toolbar).menu
            .findItem(R.id.open_notification_activity_item_menu).actionView?.findViewById<TextView>(R.id.menu_badge) }
        waitFor { badge()?.text == "1" }
        // The shown list is read by reflection, so renaming notificationList breaks this test at
        // run time.
        val shown = NotificationActivity::class.java.getDeclaredField("notificationList").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        waitFor { (shown.get(list) as List<br.com.telridex.domain.Notification>).firstOrNull()?.id == "p1" }

        // In the background the message is posted as a system notification. Tapping it opens
        // MainUserActivity with the message url as data.
        inForeground(false)
        push(*message("p2"))
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Síndico", shadowOf(posted).contentTitle)
        assertEquals("Mensagem p2", shadowOf(posted).contentText)
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainUserActivity::class.java.name, open.component?.className)
        assertEquals(MainUserActivity.ACTION_OPEN_NOTIFICATION, open.action)
        assertEquals("gerenciar/cd/10/01-2026/avisos", open.dataString)
        assertEquals(2, NotificationReceivedManager.getNotificationDeliveredCount())

        // A message for user 2 while user 1 is signed in is dropped, so the count stays at 2.
        push(*message("p3", userId = "2"))
        assertEquals(2, NotificationReceivedManager.getNotificationDeliveredCount())
        // the notification may come as one entry holding its JSON
        push("user_id" to "1", "notification" to """{"id":"p4","msg":"Mensagem p4","autor":"Síndico","destinatario_id":1}""")
        // The latest delivered message is expected first in the list.
        assertEquals("p4", NotificationReceivedManager.getNotificationsDelivered().first().id)
        // All messages share exactly one channel, named by default_channel_name.
        assertEquals(list.getString(R.string.default_channel_name),
            app.getSystemService(NotificationManager::class.java).notificationChannels.single().name)
    }
}
