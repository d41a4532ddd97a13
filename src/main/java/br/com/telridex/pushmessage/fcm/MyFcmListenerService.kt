/*
 * Turns each incoming FCM data message into a ServerMessage and passes it to
 * ServerMessageReceivedManager. The data map is read as a JsonObject, and the user id,
 * notification and action are taken from it, each with a fallback.
 */
package br.com.telridex.pushmessage.fcm

import android.util.Log
import br.com.telridex.domain.Notification
import br.com.telridex.pushmessage.manager.ServerMessageReceivedManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject

class MyFcmListenerService : FirebaseMessagingService() {

    private val TAG = "MyFcmListenerService"

    override fun onMessageReceived(message: RemoteMessage) {
        Log.i(TAG, "onMessageReceived: new message received!!")
        val gson = Gson()
        // Serializing the data map and parsing it back lets each entry be read as a JsonElement.
        val jsonObject = gson.fromJson(gson.toJson(message.data), JsonObject::class.java)

        // If user_id is missing, the value is -123L. A non-numeric user_id makes asLong throw.
        val userId = jsonObject["user_id"]?.asLong ?: -123L

        // push data values are strings: the notification entry holds the notification's JSON
        val notification = jsonObject["notification"]?.let { gson.fromJson(it.asString, Notification::class.java) }
                ?: gson.fromJson(jsonObject, Notification::class.java)

        // The action entry wins, then the notification's action, then NOTIFY. The JSON round trip
        // converts whichever value is picked into the Action type.
        val action = gson.fromJson(gson.toJson(jsonObject["action"] ?: notification.action ?: ServerMessageReceivedManager.ServerMessage.Action.NOTIFY),
                                   ServerMessageReceivedManager.ServerMessage.Action::class.java)

        ServerMessageReceivedManager(this).messageReceived(ServerMessageReceivedManager.ServerMessage(action, userId, notification))
    }
}
