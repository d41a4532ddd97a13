/*
 * Receives push messages as a Notification or as a string map and keeps those addressed to the
 * signed-in user in a JSON array stored in private SharedPreferences. It then either vibrates and
 * broadcasts inside the app, or posts a system notification when the app is in the background. All
 * work goes through one lazily created private instance reached from the companion functions, and
 * that instance resolves the App context, preferences and NotificationManager on first use. On
 * Android O and later each message gets its own notification, tagged with its id; earlier versions
 * rebuild one notification that sums up every saved message. Saved messages are read back newest
 * first, and removals broadcast the new count locally so registered receivers can refresh.
 */
package br.com.telridex.pushmessage.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.drawable.BitmapDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import br.com.telridex.App
import br.com.telridex.R
import br.com.telridex.domain.Notification
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.erp.preferences.ConfigurationFragment
import br.com.telridex.extensions.appIsInForeground
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.util.SCIconManager

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Esse singleton exibe as mensagens recebidas do servidor.
 * Temos uma única mensagem ou uma lista de mensagens como regra da exibição da notificação.
 */
class NotificationReceivedManager {

    /**
     * Public entry point: callers never construct the class, they call these functions, which
     * forward to the private singleton below.
     */
    companion object {
        /**
         * Local broadcast action sent while the app is in the foreground, carrying the received
         * message under EXTRA_NEW_NOTIFICATION.
         */
        const val ACTION_RECEIVED_NEW_NOTIFICATION =
            "br.com.telridex.action.received_new_notification"
        const val EXTRA_NEW_NOTIFICATION = "new_notification"

        /**
         * Local broadcast action carrying the current size of the saved list under
         * EXTRA_NOTIFICATIONS_DELIVERED_COUNT.
         */
        const val ACTION_NOTIFICATION_COUNT_UPDATED =
            "br.com.telridex.action.notification_count_updated"
        const val EXTRA_NOTIFICATIONS_DELIVERED_COUNT = "notifications_delivered_count"

        /**
         * Created on first access, so the context, preferences and NotificationManager it holds
         * are not touched until a companion function needs them.
         */
        private val manager: NotificationReceivedManager by lazy { NotificationReceivedManager() }

        fun notify(notification: Notification) {
            val remitteeId = notification.remitteeId
            val currentUser = AccountManager.instance.currentUser

            // Messages with no signed-in user, or meant for another user, are dropped without
            // being saved or shown.
            if (currentUser == null || remitteeId != currentUser.id) {
                return
            }

            // Saving comes before any display, so the pre-O summary and the count broadcast
            // already include this message; it is saved even when notifications are turned off in
            // the settings.
            manager.saveNotificationReceived(notification)

            // Foreground decides the path: inside the app only vibration and broadcasts, outside a
            // system notification.
            if (manager.mContext.appIsInForeground()) {
                manager.notifyAppInside(notification)
            } else {
                manager.notifyAppOutside(notification)
            }
        }

        /**
         * Each map entry becomes a string property of a JsonObject, which Gson then maps onto
         * Notification fields by name; keys that match no field are ignored by Gson.
         */
        fun notify(notification: Map<String, String>) {
            val jsonObject = JsonObject()
            notification.forEach { jsonObject.addProperty(it.key, it.value) }

            notify(Gson().fromJson(jsonObject, Notification::class.java))
        }

        fun removeNotificationDelivered(notification: Notification) {
            // Runs on its own thread, so the caller returns before the saved list is rewritten and
            // the count broadcast is sent.
            Thread(Runnable {
                manager.removeNotificationDeliveredSaved(notification)
                // Cancels the system notification posted with this message's id as tag and the
                // fixed id, as the O and later path posts it.
                manager.mNotificationManager.cancel(notification.id, manager.UNIQUE_NOTIFICATION_ID)
            }, "remove_all_Notification_delivered_O").start()
        }

        fun removeAllNotificationDelivered() {
            Thread(Runnable {
                // Cancels every notification this app has posted, then empties the saved list and
                // broadcasts the new count, which is then 0.
                manager.mNotificationManager.cancelAll()
                manager.removeAllNotificationDeliveredSaved()
                manager.sendBroadcastNotificationsDeliveredCount()
            }, "remove_all_Notification_delivered").start()
        }

        /**
         * Only clears the status bar; the saved list and the count stay as they are.
         */
        fun cancelAllNotificationDelivered() {
            manager.mNotificationManager.cancelAll()
        }

        /**
         * Reads and parses the stored JSON on every call; the list comes back newest first.
         */
        fun getNotificationsDelivered() = manager.getNotificationDeliveredSavedAsList()
        fun getNotificationDeliveredCount() = getNotificationsDelivered().size

        fun registerReceiverToNewNotificationDelivered(
            context: Context,
            broadcastReceiver: BroadcastReceiver
        ) {
            // Uses LocalBroadcastManager, so only receivers inside this process, registered with
            // this action, get the intents.
            LocalBroadcastManager.getInstance(context).registerReceiver(
                broadcastReceiver,
                IntentFilter(ACTION_RECEIVED_NEW_NOTIFICATION)
            )
        }

        fun registerReceiverToNotificationCountUpdated(
            context: Context,
            broadcastReceiver: BroadcastReceiver
        ) {
            LocalBroadcastManager.getInstance(context).registerReceiver(
                broadcastReceiver,
                IntentFilter(ACTION_NOTIFICATION_COUNT_UPDATED)
            )
        }

        /**
         * Unregisters the receiver from every action it was registered for through either function
         * above.
         */
        fun unregisterReceiver(context: Context, broadcastReceiver: BroadcastReceiver) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver)
        }
    }

    /**
     * Shared by both PendingIntent builders; the intents differ by action (and by data for a
     * single message), so each distinct intent keeps its own PendingIntent and FLAG_UPDATE_CURRENT
     * updates only a matching one.
     */
    private val PENDING_REQUEST_CODE = 111152
    /**
     * On pre-O devices each post with this id replaces the previous one; on O and later the
     * message id used as tag keeps the notifications apart.
     */
    private val UNIQUE_NOTIFICATION_ID = 150595

    /**
     * Key of the JSON array of saved messages, stored in order of arrival, oldest first.
     */
    private val NOTIFICATIONS_DELIVERED_KEY = "NOTIFICATIONS_DELIVERED"
    private val DEFAULT_NOTIFICATION_CHANNEL_ID = "br.com.telridex.channel.DEFAULT_NOTIFICATION_CHANNEL"
    private val NOTIFICATION_RECEIVED_MANAGER_PREFERENCES_NAME =
        "br.com.telridex.NOTIFICATION_RECEIVED_MANAGER_PREFERENCES"

    /**
     * App.instance must already be set when the singleton first uses the context.
     */
    private val mContext by lazy { App.instance }
    private val mSharedPreferences: SharedPreferences by lazy {
        mContext.getSharedPreferences(NOTIFICATION_RECEIVED_MANAGER_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    private val mNotificationManager: NotificationManager by lazy {
        mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    // Preferências salvas pela tela de configurações (ConfigurationFragment)
    private fun setting(key: String) =
        mContext.getSharedPreferences(ConfigurationFragment.NAME_PREFERENCES, Context.MODE_PRIVATE).getBoolean(key, true)

    // ------------------------------------------//
    // Métodos
    // _____________________________________________

    private fun notifyAppInside(notification: Notification) {
        // Vibrates only when both the global switch and the vibrate switch are on; the broadcasts
        // below are sent either way.
        val vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (!setting(ConfigurationFragment.KEY_ALL_NOTIFY) || !setting(ConfigurationFragment.KEY_VIBRATE)) {
            // vibração desligada nas configurações
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One 200 ms pulse at the default amplitude (-1 is VibrationEffect.DEFAULT_AMPLITUDE).
            val effect = VibrationEffect.createOneShot(200, -1)
            vibrator.vibrate(effect)
        } else {
            // In the legacy pattern the first value is a delay, so this waits 200 ms and vibrates
            // 100 ms; -1 means no repeat.
            @Suppress("DEPRECATION")
            vibrator.vibrate(longArrayOf(200L, 100L), -1)
        }
        sendBroadcastNotificationsDeliveredCount()
        sendBroadcastReceivedNewNotification(notification)
    }

    private fun notifyAppOutside(notification: Notification) {
        // With the global switch off nothing is posted, but the message has already been saved by
        // notify().
        if (!setting(ConfigurationFragment.KEY_ALL_NOTIFY)) return // notificações desligadas nas configurações
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyOutsideToApiTarget(notification)
        } else {
            notifyOutsideWithoutApiTarget()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun notifyOutsideToApiTarget(notification: Notification) {
        // The builder already holds vibration and sound from the settings; on O and later the
        // channel created below decides what is actually played.
        val builder = notificationBuilder()

        createAndSetBigTextStyle(notification, builder)

        builder.setContentIntent(createOpenNotificationPendingIntent(notification))

        // Um canal mantém o som e a vibração com que foi criado: cada escolha tem o seu próprio canal
        val channelId = "$DEFAULT_NOTIFICATION_CHANNEL_ID.${setting(ConfigurationFragment.KEY_VIBRATE)}.${setting(ConfigurationFragment.KEY_RING)}"
        // Channels made for other settings combinations are deleted, so only the channel for the
        // current settings remains.
        mNotificationManager.notificationChannels
            .filter { it.id.startsWith(DEFAULT_NOTIFICATION_CHANNEL_ID) && it.id != channelId }
            .forEach { mNotificationManager.deleteNotificationChannel(it.id) }
        // Replaces the default channel id given in notificationBuilder() with the
        // settings-specific one.
        builder.setChannelId(channelId)
        val channel = NotificationChannel(
            channelId,
            builder.mContext.resources.getString(R.string.default_channel_name),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.enableLights(true)
        channel.setShowBadge(true)
        channel.enableVibration(setting(ConfigurationFragment.KEY_VIBRATE))
        // Without this call the channel keeps the default notification sound, so turning ring off
        // must clear it explicitly.
        if (!setting(ConfigurationFragment.KEY_RING)) channel.setSound(null, null)
        channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
        // Creating a channel that already exists with this id leaves it in place, which is why the
        // settings are carried in the id rather than changed here.
        mNotificationManager.createNotificationChannel(channel)

        // O id da notificação é usado como tag, junto do id fixo.
        mNotificationManager.notify(notification.id, UNIQUE_NOTIFICATION_ID, builder.build())
    }

    /**
     * Pre-O path: rebuilds one notification from the whole saved list rather than from the message
     * just received.
     */
    private fun notifyOutsideWithoutApiTarget() {
        val builder = notificationBuilder()

        val notificationDelivered = getNotificationDeliveredSavedAsList()

        val contentIntent: PendingIntent
        // Exactly one saved message shows its text and opens its own url; any other count, zero
        // included, shows an inbox list that opens the notification screen.
        if (notificationDelivered.size == 1) {
            val notification = notificationDelivered.first()
            createAndSetBigTextStyle(notification, builder)
            contentIntent = createOpenNotificationPendingIntent(notification)
        } else {
            createAndSetInboxStyle(notificationDelivered, builder)
            contentIntent = createOpenNotificationActivityPendingIntent()
        }

        builder.setContentIntent(contentIntent)

        // Posting with no tag and the fixed id replaces the earlier summary instead of adding
        // another.
        mNotificationManager.notify(UNIQUE_NOTIFICATION_ID, builder.build())
    }

    private fun notificationBuilder(): NotificationCompat.Builder {
        // Starts on the default channel id; the O and later path swaps in its own channel id
        // before posting.
        val builder = NotificationCompat.Builder(mContext, DEFAULT_NOTIFICATION_CHANNEL_ID)

        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)

        // Context.getColor(int) exists only from API 23 (M); older versions read the color through
        // resources.
        val accentColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.mContext.getColor(R.color.colorAccent)
        } else {
            @Suppress("DEPRECATION")
            builder.mContext.resources.getColor(R.color.colorAccent)
        }
        builder.color = accentColor

        // The notification is removed from the status bar when the user taps it.
        builder.setAutoCancel(true)

        builder.setTicker(builder.mContext.resources.getString(R.string.app_name))
        // Pattern 200 ms delay then 200 ms vibration; used only where the builder, not a channel,
        // controls vibration.
        if (setting(ConfigurationFragment.KEY_VIBRATE)) builder.setVibrate(longArrayOf(200, 200))

        builder.setSmallIcon(R.mipmap.ic_notification_status_bar, 0)

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Sound is set only when the ring switch is on; otherwise the builder carries no sound.
        if (!setting(ConfigurationFragment.KEY_RING)) {
            // som desligado nas configurações
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setSound(soundUri, -1)
        } else {
            @Suppress("DEPRECATION")
            builder.setSound(soundUri)
        }

        return builder
    }

    private fun createAndSetBigTextStyle(
        notification: Notification,
        inBuilder: NotificationCompat.Builder
    ) {
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(notification.msg)
        bigTextStyle.setBigContentTitle(mContext.getString(R.string.app_name))
        bigTextStyle.setSummaryText(notification.author)

        inBuilder.setContentText(notification.msg)
        inBuilder.setContentTitle(notification.author)
        // SCIconManager must return a BitmapDrawable for the message's icon, otherwise the cast
        // throws ClassCastException.
        val iconDrawable = SCIconManager.getIcon(notification.icon, SCIconManager.IconColor.BLUE)
        inBuilder.setLargeIcon((iconDrawable as BitmapDrawable).bitmap)

        inBuilder.setStyle(bigTextStyle)
    }

    private fun createAndSetInboxStyle(
        notifications: List<Notification>,
        inBuilder: NotificationCompat.Builder
    ) {
        val inboxStyle = NotificationCompat.InboxStyle()
        val title = mContext.getString(R.string.app_name)
        // Example: three saved messages give "3 " followed by the summary_notification_text
        // string.
        val summary =
            "${notifications.size} ${mContext.resources.getString(R.string.summary_notification_text)}"

        inboxStyle.setSummaryText(summary)
        inboxStyle.setBigContentTitle(title)

        for (notification in notifications) {
            // One line per message in list order, so the newest message is listed first.
            val line = "${notification.author}: ${notification.msg}"
            inboxStyle.addLine(line)
        }

        inBuilder.setStyle(inboxStyle)

        inBuilder.setContentTitle(title)
        inBuilder.setContentText(summary)
    }

    private fun createOpenNotificationPendingIntent(notification: Notification): PendingIntent {
        val openNotificationIntent = Intent(mContext, MainUserActivity::class.java)
        openNotificationIntent.action = "br.com.telridex.notification.action.OPEN_NOTIFICATION"
        // A message with no url gives an intent with no data.
        openNotificationIntent.data = notification.url?.let { Uri.parse(it) }

        // NEW_TASK is needed because the PendingIntent starts the activity from outside any
        // activity; CLEAR_TOP brings back an existing MainUserActivity and clears what is above
        // it.
        openNotificationIntent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
        )

        return PendingIntent.getActivity(
            mContext,
            PENDING_REQUEST_CODE,
            openNotificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun createOpenNotificationActivityPendingIntent(): PendingIntent {
        val intent = Intent(mContext, MainUserActivity::class.java)
        // Differs from the single-message action, so MainUserActivity can tell opening one message
        // apart from opening the list.
        intent.action = "br.com.telridex.notification.action.OPEN_NOTIFICATIONS"
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

        return PendingIntent.getActivity(
            mContext,
            PENDING_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun sendBroadcastReceivedNewNotification(notification: Notification) {
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
            Intent(ACTION_RECEIVED_NEW_NOTIFICATION)
                .putExtra(EXTRA_NEW_NOTIFICATION, notification)
        )
    }

    private fun sendBroadcastNotificationsDeliveredCount() {
        // The count is read from preferences at send time; apply() updates the in-memory copy at
        // once, so a save or clear just made is included.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
            Intent(ACTION_NOTIFICATION_COUNT_UPDATED)
                .putExtra(EXTRA_NOTIFICATIONS_DELIVERED_COUNT, getNotificationDeliveredCount())
        )
    }

    /**
     * Synchronized on the singleton like saving and clearing, so the list is not read and
     * rewritten by two threads at once.
     */
    @Synchronized
    private fun removeNotificationDeliveredSaved(notification: Notification) {
        val notificationList = getNotificationDeliveredSavedAsList().toMutableList()

        if (notificationList.isEmpty()) return

        // Example: saved [A, B, C] reads as [C, B, A]; removing B leaves [C, A], reversing gives
        // [A, C], and saving one by one stores [A, C] in the original order.
        if (notificationList.remove(notification)) {
            // Clears the whole preferences file, then the remaining messages are appended back one
            // at a time.
            removeAllNotificationDeliveredSaved() // limpamos e reescrevemos a nova lista.
            // a lista lida vem invertida; reescrevemos na ordem original
            notificationList.reversed().forEach { saveNotificationReceived(it) } // reescrevendo a nova lista
            sendBroadcastNotificationsDeliveredCount()
        } else {
            // When the message is not in the list nothing is rewritten and no count broadcast is
            // sent.
            Log.e(
                "NotificationReceivedMan",
                "removeNotificationDelivered() -> " +
                        "Notification não foi removida!!"
            )
        }
    }

    @Synchronized
    private fun saveNotificationReceived(notification: Notification) {
        val gson = Gson()
        val jsonString = gson.toJson(notification)
        // The JSON string is parsed back into a JsonObject so it can be appended to the stored
        // JsonArray.
        val notificationJsonObject = gson.fromJson(jsonString, JsonObject::class.java)

        // Without a saved value this reads "[]", so the first message starts a new array.
        val notificationsSaved = getNotificationDeliveredSavedAsString()
        var notificationsJsonArray: JsonArray? = null

        if (notificationsSaved != null) {
            notificationsJsonArray = gson.fromJson(notificationsSaved, JsonArray::class.java)
        }

        // Appends at the end, so the stored array stays oldest first.
        notificationsJsonArray?.add(notificationJsonObject)

        // apply() writes to disk in the background; the in-memory value is already updated when it
        // returns.
        mSharedPreferences.edit()
            .putString(NOTIFICATIONS_DELIVERED_KEY, notificationsJsonArray.toString())
            .apply()
    }

    /**
     * The "[]" default covers a missing key, such as after removeAllNotificationDeliveredSaved().
     */
    private fun getNotificationDeliveredSavedAsString(): String? =
        mSharedPreferences.getString(NOTIFICATIONS_DELIVERED_KEY, "[]")

    private fun getNotificationDeliveredSavedAsList(): List<Notification> {
        val gson = Gson()
        val notificationsSaved = getNotificationDeliveredSavedAsString()
        var notificationsJsonArray: JsonArray? = null

        if (notificationsSaved != null) {
            notificationsJsonArray = gson.fromJson(notificationsSaved, JsonArray::class.java)
        }

        val listNotifications = mutableListOf<Notification>()

        if (notificationsJsonArray != null) {
            notificationsJsonArray.forEach { notificationJsonObject ->
                val notificationObject =
                    gson.fromJson(notificationJsonObject, Notification::class.java)
                listNotifications.add(notificationObject)
            }
        }

        // Reverses the stored order so callers get the newest message first.
        return listNotifications
            .reversed()
    }

    @Synchronized
    private fun removeAllNotificationDeliveredSaved() {
        // clear() wipes every key of this preferences file, not only the saved list.
        mSharedPreferences.edit().clear().apply()
    }
}
