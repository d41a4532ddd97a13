/*
 * Defines the View, Presenter and Model of the notification screen. The Presenter repeats the
 * View's display calls (showNotifications, updateRecycler, the empty-list message and the menu
 * item). It also repeats the Model's data calls (getNotificationList, markAsRead,
 * saveNotificationsInCache). Each role holds its partner through mPresenter, mView and mModel.
 */
package br.com.telridex.erp.notification

import br.com.telridex.domain.Notification
import br.com.telridex.mvp.BaseContract

interface NotificationContract {

    interface View : BaseContract.View {
        val mPresenter: Presenter

        fun showNotifications(notifications: List<Notification>)
        fun receiverNewNotification(notification: Notification)
        fun openNotification(notification: Notification)
        fun updateRecycler()
        fun showMessageHasNotNotification()
        fun hideMessageHasNotNotification()
        fun showAndHideMenuItemForMarkAsReadIsNeeded()
    }

    interface Presenter : BaseContract.Presenter {
        val mView: View
        val mModel: Model

        fun showNotifications(notifications: List<Notification>)
        fun updateRecycler()
        fun showMessageHasNotNotification()
        fun hideMessageHasNotNotification()
        fun showAndHideMenuItemForMarkAsReadIsNeeded()
        fun markAsRead(notifications: List<Notification>)
        fun getNotificationList()
        fun saveNotificationsInCache(notifications: List<Notification>)
    }

    interface Model : BaseContract.Model {
        val mPresenter: Presenter

        fun getNotificationList()
        fun markAsRead(notifications: List<Notification>)
        fun saveNotificationsInCache(notifications: List<Notification>)
    }
}
