/*
 * Sits between the notification view and its model. Display calls go straight to the view, and
 * data operations go straight to the model, which reports back through this presenter. It keeps no
 * state besides the view and the model.
 */
package br.com.telridex.erp.notification

import android.content.Context
import br.com.telridex.domain.Notification

class NotificationPresenter(override val mView: NotificationContract.View)
    : NotificationContract.Presenter {

    /**
     * Created on the first data call. The model receives this presenter so it can reach the view
     * methods below.
     */
    override val mModel: NotificationContract.Model by lazy {
        NotificationModel(this)
    }

    /**
     * The view must itself be a Context, or this cast throws ClassCastException on each access.
     */
    override val mContext: Context
        get() = mView as Context

    /**
     * tryAgainBlock is passed on unchanged, so the view decides when to rerun the failed request.
     */
    override fun showErrorMessage(message: String?, code: Int, tryAgainBlock: (() -> Unit)?) {
        mView.showErrorMessage(message, code, tryAgainBlock)
    }

    override fun hideErrorMessage() {
        mView.hideErrorMessage()
    }

    override fun showProgress() {
        mView.showProgress()
    }

    override fun hideProgress() {
        mView.hideProgress()
    }

    override fun showNotifications(notifications: List<Notification>) {
        mView.showNotifications(notifications)
    }

    override fun updateRecycler() {
        mView.updateRecycler()
    }

    override fun showMessageHasNotNotification() {
        mView.showMessageHasNotNotification()
    }

    override fun hideMessageHasNotNotification() {
        mView.hideMessageHasNotNotification()
    }

    override fun showAndHideMenuItemForMarkAsReadIsNeeded() {
        mView.showAndHideMenuItemForMarkAsReadIsNeeded()
    }

    override fun markAsRead(notifications: List<Notification>) {
        mModel.markAsRead(notifications)
    }

    override fun getNotificationList() {
        mModel.getNotificationList()
    }

    override fun saveNotificationsInCache(notifications: List<Notification>) {
        mModel.saveNotificationsInCache(notifications)
    }

}
