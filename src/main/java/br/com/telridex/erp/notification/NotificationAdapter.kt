/*
 * Feeds notifications to a RecyclerView from a caller-owned mutable list, which the adapter
 * changes in place. A single new notification goes to the top unless an equal one is present. A
 * batch replaces equal entries where they stand and appends the rest. Each row shows author,
 * message, age and icon, with unread rows in bold and marked. Taps and long presses go, with the
 * row position, to the listener set through setOnClickListenerHack.
 */
package br.com.telridex.erp.notification

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.telridex.R
import br.com.telridex.domain.Notification
import br.com.telridex.util.SCIconManager
import br.com.telridex.view.interfaces.RecyclerViewOnClickListenerHack

/**
 * Lista das notificações da NotificationActivity; as novas entram no topo.
 */
class NotificationAdapter(
    private val mContext: Context,
    private val mNotificationList: MutableList<Notification>
) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    private var mOnClickListenerHack: RecyclerViewOnClickListenerHack? = null

    /**
     * Optional; until it is set, taps and long presses on rows do nothing beyond consuming the
     * long press.
     */
    fun setOnClickListenerHack(listener: RecyclerViewOnClickListenerHack) {
        mOnClickListenerHack = listener
    }

    fun insertIfNotContains(notification: Notification) {
        // Relies on Notification's equals, so an equal entry already in the list is neither moved
        // nor refreshed.
        if (mNotificationList.contains(notification)) return
        mNotificationList.add(0, notification)
        notifyItemInserted(0)
    }

    fun insertOrUpdateAll(notifications: List<Notification>) {
        notifications.forEach { notification ->
            val index = mNotificationList.indexOf(notification)
            // Equal entries are replaced in place and new ones go to the end, unlike
            // insertIfNotContains, which prepends. Two equal items in one batch end as a single
            // row holding the later one.
            if (index == -1) mNotificationList.add(notification) else mNotificationList[index] = notification
        }
        // One full refresh covers both the replaced rows and the appended rows.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_notification, parent, false))

    override fun getItemCount(): Int = mNotificationList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.onBindView(mNotificationList[position])

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {

        init {
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }

        fun onBindView(notification: Notification) {
            itemView.apply {
                findViewById<TextView>(R.id.notification_author).text = notification.author
                findViewById<TextView>(R.id.notification_message).apply {
                    text = notification.msg
                    // A null family keeps the view's current typeface family and changes only the
                    // style.
                    setTypeface(null, if (notification.isRead) Typeface.NORMAL else Typeface.BOLD)
                }
                findViewById<TextView>(R.id.notification_time).text = notification.getCreatedAtInTimeAgo()
                findViewById<ImageView>(R.id.notification_icon)
                    .setImageDrawable(SCIconManager.getIcon(notification.icon, SCIconManager.IconColor.BLUE))
                // INVISIBLE rather than GONE keeps the marker's space, so read and unread rows
                // line up.
                findViewById<View>(R.id.notification_unread).visibility = if (notification.isRead) View.INVISIBLE else View.VISIBLE
            }
        }

        override fun onClick(v: View) {
            // adapterPosition can be NO_POSITION (-1) while the list is being updated; it is
            // passed on unchanged.
            mOnClickListenerHack?.onClickListener(v, adapterPosition)
        }

        override fun onLongClick(v: View): Boolean {
            mOnClickListenerHack?.onLongPressClickListener(v, adapterPosition)
            // Returning true consumes the long press, so onClick does not also fire for it.
            return true
        }
    }
}
