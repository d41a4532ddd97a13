/*
 * Shows the user's notifications in a list and lets them open one or mark them as read, acting as
 * the view half of a presenter contract. A single notificationList is read by the activity and is
 * also the list the adapter is built on, so the menu and empty-state checks see whatever the
 * adapter holds. On a fresh start the list is filled from delivered notifications, then the local
 * cache, then the presenter's fetch, which reports back through showNotifications, updateRecycler
 * and the progress and error methods. After a configuration change the list comes back from the
 * saved state instead. The broadcast receiver for new notifications is registered only between
 * onResume and onPause, and onPause also caches the list.
 */
package br.com.telridex.erp.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.telridex.R
import br.com.telridex.domain.Notification
import br.com.telridex.extensions.showErrorSnackbar
import br.com.telridex.pushmessage.manager.NotificationReceivedManager
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.view.SCToolbar
import br.com.telridex.view.interfaces.RecyclerViewOnClickListenerHack
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar

class NotificationActivity : AppCompatActivity(), NotificationContract.View, RecyclerViewOnClickListenerHack {

    private var errorMessageSnackbar: Snackbar? = null
    private var markAsReadMenuItem: MenuItem? = null

    private val TAG = "NotificationActivity"
    /**
     * Built on first use, so the presenter is only created once onCreate or a callback touches it.
     */
    override val mPresenter: NotificationPresenter by lazy { NotificationPresenter(this) }

    /**
     * Saved into the instance state bundle and passed to the presenter for caching and for marking
     * as read.
     */
    private val notificationList: ArrayList<Notification> = arrayListOf()
    private val notificationAdapter: NotificationAdapter by lazy { NotificationAdapter(this, notificationList) }

    private val SAVE_NOTIFICATION_LIST_KEY = "NOTIFICATION_LIST"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notification)

        setSupportActionBar(findViewById<SCToolbar>(R.id.notification_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewConfiguration()

        // When restoring, neither the cache nor the presenter is asked for data, so the restored
        // list is shown as it was saved.
        if (!hasDataForRestoring(savedInstanceState)) {
            getNotificationSaved()
            mPresenter.getNotificationList()
        } else {
            // The key's presence was checked by hasDataForRestoring before reaching this branch.
            val savedList = savedInstanceState!!.getParcelableArrayList<Notification>(SAVE_NOTIFICATION_LIST_KEY)!!
            notificationList.addAll(savedList)
            // showNotifications is not called on this path, so the empty-state message has to be
            // set here.
            showAndHideHasNotNotifications()
        }
    }

    override fun onResume() {
        super.onResume()
        NotificationReceivedManager.registerReceiverToNewNotificationDelivered(this, receiverNewNotification)
    }

    override fun onPause() {
        super.onPause()

        NotificationReceivedManager.unregisterReceiver(this, receiverNewNotification)
        // The list is cached here so that getNotificationSaved can read it back on the next fresh
        // start.
        mPresenter.saveNotificationsInCache(notificationList)
        // Runs after the list holding those notifications has been handed to the cache.
        NotificationReceivedManager.removeAllNotificationDelivered()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(SAVE_NOTIFICATION_LIST_KEY, notificationList)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_activity_notification, menu)

        this.markAsReadMenuItem = menu!!.findItem(R.id.mark_as_read)

        // On API 19 and below the item goes to the overflow menu instead of the action bar.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            markAsReadMenuItem!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        }

        // markAsReadMenuItem stays null until this point, so any earlier visibility update did
        // nothing and the visibility is worked out again here.
        showAndHideMenuItemForMarkAsReadIsNeeded()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            (android.R.id.home) -> { finish() }
            (R.id.mark_as_read) -> mPresenter.markAsRead(notificationList)
        }

        // Both handled items still go on to the superclass, and the result is whatever it returns.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Going through finish means the back key also plays the slide-out transition.
     */
    override fun onBackPressed() { finish() }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_change, R.anim.slide_out_right)
    }

    private fun hasDataForRestoring(savedInstanceState: Bundle?): Boolean {
        return savedInstanceState != null &&
               savedInstanceState.containsKey(SAVE_NOTIFICATION_LIST_KEY)
    }

    private fun viewConfiguration() {
        val colorMenuDefault = AccountManager.instance.clientSelected?.config?.theme?.menuBackgroundColor
        if (colorMenuDefault != null) {
            findViewById<AppBarLayout>(R.id.notificationAppBar).setBackgroundColor(Color.parseColor(colorMenuDefault))
        }

        findViewById<SwipeRefreshLayout>(R.id.notification_refresh).setOnRefreshListener {
            mPresenter.getNotificationList()
        }

        recyclerConfiguration()
    }

    private fun recyclerConfiguration() {
        findViewById<RecyclerView>(R.id.notification_recycler).adapter = notificationAdapter
        notificationAdapter.setOnClickListenerHack(this)

        findViewById<RecyclerView>(R.id.notification_recycler).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    override fun receiverNewNotification(notification: Notification) {
        hideMessageHasNotNotification()

        val layoutManager = findViewById<RecyclerView>(R.id.notification_recycler).layoutManager as LinearLayoutManager

        notificationAdapter.insertIfNotContains(notification)

        // Scrolls to the new top entry only when the user is near the top. For example, if the
        // first fully visible position is 2 the list jumps to 0, and if it is 10 the list stays
        // where it is. The call returns -1 when no item is fully visible, which also triggers the
        // scroll.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() < 5) {
            findViewById<RecyclerView>(R.id.notification_recycler).scrollToPosition(0)
        }

        showAndHideMenuItemForMarkAsReadIsNeeded()
    }

    override fun updateRecycler() {
        findViewById<RecyclerView>(R.id.notification_recycler).adapter?.notifyDataSetChanged()
        showAndHideMenuItemForMarkAsReadIsNeeded()
    }

    override fun showNotifications(notifications: List<Notification>) {
        notificationAdapter.insertOrUpdateAll(notifications)
        showAndHideMenuItemForMarkAsReadIsNeeded()
        showAndHideHasNotNotifications()
        hideProgress()
    }

    override fun openNotification(notification: Notification) {
        notification.markAsRead()
        // The result intent has no data URI when the notification has no url.
        setResult(RESULT_OK, Intent("br.com.telridex.notification.action.OPEN_NOTIFICATION", if (notification.url != null) Uri.parse(notification.url) else null))
        finish()
    }

    override fun showErrorMessage(message: String?, code: Int, tryAgainBlock: (() -> Unit)?) {
        // A null message falls back to the generic connection-failure text.
        val errorMessage = message ?: getString(R.string.error_network_failure_connection_with_server_message)
        val containerView = findViewById<CoordinatorLayout>(R.id.notification_content_container)
        // The snackbar is kept so that hideErrorMessage can dismiss it later.
        errorMessageSnackbar = showErrorSnackbar(containerView, errorMessage, actionText = getString(R.string.try_again_text), action = tryAgainBlock)
    }

    override fun hideErrorMessage() {
        errorMessageSnackbar?.dismiss()
        errorMessageSnackbar = null
    }

    override fun showMessageHasNotNotification() {
        findViewById<RecyclerView>(R.id.notification_recycler).visibility = View.GONE
        findViewById<TextView>(R.id.has_not_notification_text_view).visibility = View.VISIBLE
    }

    override fun hideMessageHasNotNotification() {
        // Only acts when the empty-state text is showing, so repeated calls leave the views alone.
        if (findViewById<TextView>(R.id.has_not_notification_text_view).visibility == View.VISIBLE) {
            findViewById<RecyclerView>(R.id.notification_recycler).visibility = View.VISIBLE
            findViewById<TextView>(R.id.has_not_notification_text_view).visibility = View.GONE
        }
    }

    override fun showAndHideMenuItemForMarkAsReadIsNeeded() {
        // Visible while at least one notification is unread. An empty list hides the item.
        markAsReadMenuItem?.isVisible = notificationList.any { it.isRead.not() }
    }

    override fun showProgress() {
        findViewById<SwipeRefreshLayout>(R.id.notification_refresh).isRefreshing = true
    }

    override fun hideProgress() {
        findViewById<SwipeRefreshLayout>(R.id.notification_refresh).isRefreshing = false
    }

    private fun showAndHideHasNotNotifications() {
        if (notificationList.isNotEmpty()) {
            hideMessageHasNotNotification()
        } else {
            showMessageHasNotNotification()
        }
    }

    private fun getNotificationSaved() {
        // Delivered notifications come first, and cached ones are appended when the cache callback
        // runs. Both are then passed to the adapter in one call.
        val allNotificationsInScreen = NotificationReceivedManager.getNotificationsDelivered().toMutableList()
        NotificationDAO.Local.getNotificationListFromCache(this) { listFromCache ->
            allNotificationsInScreen.addAll(listFromCache)
            notificationAdapter.insertOrUpdateAll(allNotificationsInScreen)
        }
    }

    override fun onClickListener(view: View?, position: Int) {
        // openNotification calls finish, but the row is still notified afterwards so that it
        // redraws in its read state. Any exception, for example an index outside the list, is only
        // printed.
        try {
            openNotification(notificationList[position])
            notificationAdapter.notifyItemChanged(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val receiverNewNotification = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, data: Intent?) {
            if (data != null && data.extras != null) {
                // Expects the broadcast to carry a Notification under the "new_notification"
                // extra.
                val notification = data.extras!!.get("new_notification") as Notification
                this@NotificationActivity.receiverNewNotification(notification)
            }
        }
    }

    override fun onLongPressClickListener(view: View?, position: Int) { }
}
