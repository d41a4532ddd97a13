/*
 * Routes push messages from the server by their action. NOTIFY hands the attached notification on,
 * LOGOUT logs out the matching user, and APP_UPDATE is only logged. NOTIFY and LOGOUT first read
 * the user state from AccountManager.instance, so what a message does depends on the login state
 * at the moment it arrives.
 */
package br.com.telridex.pushmessage.manager

import android.content.Context
import android.util.Log

import br.com.telridex.domain.Notification
import br.com.telridex.extensions.appIsInForeground
import br.com.telridex.home.login.service.LoginService
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.system.device.DeviceService

import com.google.gson.annotations.SerializedName

class ServerMessageReceivedManager(private val mContext: Context) {
    private val TAG = "SMRManager"

    /**
     * JSON keys come from the companion constants. The action defaults to NOTIFY and the other
     * fields may be null, so each handler checks what it uses.
     */
    data class ServerMessage(@SerializedName(value = ACTION_JSON_KEY) val action: Action = Action.NOTIFY,
                             @SerializedName(value = USER_ID_JSON_KEY) val userID: Long? = null,
                             @SerializedName(value = NOTIFICATION_JSON_KEY) val notification: Notification? = null) {

        enum class Action {
            NOTIFY,
            LOGOUT,
            APP_UPDATE
        }

        companion object {
            const val ACTION_JSON_KEY = "action"
            const val USER_ID_JSON_KEY = "user_id"
            const val NOTIFICATION_JSON_KEY = "notification"
        }
    }

    /**
     * The when covers every Action, so a new enum value needs its own branch here.
     */
    fun messageReceived(message: ServerMessage) {
        when (message.action) {
            ServerMessage.Action.NOTIFY -> actionNotify(message)
            ServerMessage.Action.LOGOUT -> actionLogout(message)
            ServerMessage.Action.APP_UPDATE -> actionAppUpdate(message)
        }
    }

    private fun actionNotify(message: ServerMessage) {
        Log.i(TAG, "actionNotify: $message")

        val accountManager = AccountManager.instance
        // Only an ONLINE user gets the notification, and a null notification is dropped. Any other
        // state destroys the current device through DeviceService and shows nothing.
        if (accountManager.userState == AccountManager.State.ONLINE) {
            message.notification?.run { NotificationReceivedManager.notify(message.notification) }
        } else {
            DeviceService(mContext).destroyCurrentDevice()
        }
    }

    private fun actionLogout(message: ServerMessage) {
        Log.i(TAG, "actionLogout: $message")

        val accountManager = AccountManager.instance

        // Any state but OFFLINE counts here. Logout runs only when the message's user_id equals
        // the current user's id, and it passes whether the app is in the foreground.
        if (accountManager.userState != AccountManager.State.OFFLINE) {
            val currentUser = accountManager.currentUser

            if (currentUser?.id == message.userID) {
                LoginService(mContext).logout(mContext.appIsInForeground())
            }
        }
    }

    private fun actionAppUpdate(message: ServerMessage) {
        Log.i(TAG, "appUpdateAction: $message")
    }
}
