/*
 * Drives the notification screen's server work for a presenter. It fetches the notification list,
 * tells the server which notifications were read, and passes caching to a local store. Each
 * request first shows progress and clears any earlier error through the presenter, then runs
 * asynchronously through one shared connection. Results and errors come back only as presenter
 * calls, and each failure path passes a retry lambda that reruns the same operation with the same
 * input.
 */
package br.com.telridex.erp.notification

import br.com.telridex.R
import br.com.telridex.domain.Notification
import br.com.telridex.network.NetworkConnection
import br.com.telridex.network.parameter.MarkAsReadParams
import br.com.telridex.network.response.ResponseNotificationList
import br.com.telridex.network.rest.NotificationRest
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import java.net.HttpURLConnection

class NotificationModel(override val mPresenter: NotificationContract.Presenter)
    : NotificationContract.Model {

    /**
     * Created on first request and then reused by both requests.
     */
    private val mNetworkConnection: NetworkConnection<NotificationRest> by lazy {
        NetworkConnection(NotificationRest::class.java, mPresenter.mContext)
    }

    override fun getNotificationList() {
        mPresenter.showProgress()
        mPresenter.hideErrorMessage()

        mNetworkConnection.newRequestAsyncWith({ rest: NotificationRest ->
                rest.getNotificationList()
            }, // Request block
            { list: ResponseNotificationList?, _: Int ->
                mPresenter.showNotifications(list?.list?.items ?: emptyList())
            }, // Success block
            { json: JsonObject?, code: Int, error: Throwable? ->
                mPresenter.hideProgress()
                // The failure code picks the message. Known connection codes map to fixed strings,
                // and a canceled request yields null. Any other code uses the server's
                // errors.messages lines, then the throwable's message, then a generic
                // server-failure string. For example, a body of {"errors":{"messages":["a","b"]}}
                // shows "a\nb".
                val message = when (code) {
                    NetworkConnection.CODE_ERROR_UNKNOW -> {
                        mPresenter.mContext.getString(R.string.error_network_unknown_message)
                    }
                    NetworkConnection.CODE_ERROR_NO_CONNECTION -> {
                        mPresenter.mContext.getString(R.string
                            .error_network_device_without_internet_connection_message)
                    }
                    NetworkConnection.CODE_ERROR_REQUEST_CANCELED -> null // No message for this code
                    else -> {
                        json?.getAsJsonObject("errors")
                            ?.getAsJsonArray("messages")
                            ?.joinToString("\n") { it.asString }
                            ?: error?.message // Get failure message
                            ?: mPresenter.mContext
                                .getString(R.string.error_network_failure_connection_with_server_message)
                    }
                }
                mPresenter.showErrorMessage(message, code) { getNotificationList() }
            }) // Failure block
    }

    override fun markAsRead(notifications: List<Notification>) {
        mPresenter.showProgress()
        mPresenter.hideErrorMessage()

        // Only the ids of unread items are sent, so an input with nothing unread still sends a
        // request with an empty array.
        val unreadNotifications = notifications.filter { !it.isRead }
        val notificationsID = unreadNotifications.map { it.id }
        val body = MarkAsReadParams(notificationsID.toTypedArray())
        mNetworkConnection.newRequestAsyncWith({ rest: NotificationRest ->
            rest.markNotificationAsRead(body)
        }, // Request block
        { _: ResponseBody?, code: Int, json: JsonObject?, error: Throwable? ->
            if (HttpURLConnection.HTTP_OK <= code
                && HttpURLConnection.HTTP_MULT_CHOICE > code) {
                // This branch runs for codes 200 through 299, so a 204 also counts as success. The
                // unread filter is applied again so that items already read are left untouched
                // before the list redraws.
                notifications
                    .filter { !it.isRead }
                    .forEach { it.markAsRead() }
                mPresenter.updateRecycler()
            } else {
                    // This branch has no generic fallback string, so the message is null when the
                    // server JSON has no messages and there is no throwable.
                    val message = json?.getAsJsonObject("errors")
                        ?.getAsJsonArray("messages")
                        ?.joinToString("\n") { it.asString }
                        ?: error?.message
                    mPresenter.showErrorMessage(message, code) { markAsRead(notifications) }
            }
            // Runs after both branches, so progress is hidden whatever the outcome.
            mPresenter.hideProgress()
        }) // Success and failure block
    }

    override fun saveNotificationsInCache(notifications: List<Notification>) {
        NotificationDAO.Local.saveInCache(mPresenter.mContext, notifications)
    }

}
