/*
 * Keeps the notification list in a private SharedPreferences file as one Gson JSON array under a
 * single key. Saving overwrites the whole list, reading hands the list to a callback, and cleaning
 * removes the key.
 */
package br.com.telridex.erp.notification

import android.content.Context
import br.com.telridex.domain.Notification
import com.google.gson.Gson

class NotificationDAO {

    /**
     * Cache local das notificações, guardado em SharedPreferences.
     */
    object Local {

        private const val NOTIFICATION_PREFERENCES_NAME = "br.com.telridex.notifications"
        private const val NOTIFICATION_LIST_KEY = "notification_list"

        private fun preferences(context: Context) =
            context.getSharedPreferences(NOTIFICATION_PREFERENCES_NAME, Context.MODE_PRIVATE)

        fun saveInCache(context: Context, notifications: List<Notification>) {
            // apply() writes to disk in the background, while reads through the same preferences
            // see the new value at once.
            preferences(context).edit()
                .putString(NOTIFICATION_LIST_KEY, Gson().toJson(notifications.toTypedArray()))
                .apply()
        }

        fun getNotificationListFromCache(context: Context, onResult: (List<Notification>) -> Unit) {
            val json = preferences(context).getString(NOTIFICATION_LIST_KEY, null)
            // With no saved entry the callback gets an empty list; otherwise the stored array is
            // parsed back into Notification objects. The callback runs before this method returns.
            onResult(json?.let { Gson().fromJson(it, Array<Notification>::class.java).toList() } ?: emptyList())
        }

        fun cleanCache(context: Context) {
            preferences(context).edit().remove(NOTIFICATION_LIST_KEY).apply()
        }
    }
}
