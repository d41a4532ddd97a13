/*
 * Sends each new FCM token to DeviceService. It turns incoming data messages into ServerMessage
 * objects for ServerMessageReceivedManager, using the same steps as MyFcmListenerService.
 */
package br.com.telridex.pushmessage.fcm

import android.util.Log
import br.com.telridex.domain.Notification
import br.com.telridex.pushmessage.manager.ServerMessageReceivedManager
import br.com.telridex.system.device.DeviceService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject

class MyFirebaseInstanceIDService : FirebaseMessagingService() {

    private val TAG = "MyFireInstanceIDService"

    /**
     * The base method runs first, then DeviceService registers or updates the token. The log shows
     * only whether the token is non-blank, never the token itself.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val deviceService = DeviceService(this)
        deviceService.registerOrUpdateFCMToken(token)
        Log.i(TAG, "onNewToken: token registred? ${token.isNotBlank()}")
    }

    override fun onMessageReceived(message: RemoteMessage) {

        Log.i(TAG, "onMessageReceived: new message received!!")
        val gson = Gson()
        // Round-tripping the data map through Gson makes each entry readable as a JsonElement.
        val jsonObject = gson.fromJson(gson.toJson(message.data), JsonObject::class.java)

        // A missing user_id gives -123L. A non-numeric value makes asLong throw.
        val userId = jsonObject["user_id"]?.asLong ?: -123L

        // push data values are strings: the notification entry holds the notification's JSON
        val notification = jsonObject["notification"]?.let { gson.fromJson(it.asString, Notification::class.java) }
                ?: gson.fromJson(jsonObject, Notification::class.java)

        // The explicit action entry takes priority, then the notification's own action, then
        // NOTIFY. Re-serializing turns the chosen value into the Action enum.
        val action = gson.fromJson(gson.toJson(jsonObject["action"] ?: notification.action ?: ServerMessageReceivedManager.ServerMessage.Action.NOTIFY),
                                   ServerMessageReceivedManager.ServerMessage.Action::class.java)

        // A new manager is built for every message, with this service as its context.
        ServerMessageReceivedManager(this).messageReceived(ServerMessageReceivedManager.ServerMessage(action, userId, notification))
    }
}
