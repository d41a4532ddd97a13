/*
 * Shows an error panel with an icon, a message and an optional retry button inside a given
 * container. The builder constructs the view, and its init inflates the layout and styles the icon
 * and message. The builder then assigns the listener and message through setters that write into
 * the inflated children. show() adds the view after taking out any error view already in the
 * container. dismiss() or a retry click removes it again, and isShow records whether show() added
 * it.
 */
package br.com.telridex.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.telridex.R
import br.com.telridex.extensions.drawable
import br.com.telridex.extensions.isDeviceHasConnection

@SuppressWarnings("kotlin:S134", "kotlin:S3776","kotlin:S1479")
class ErrorMessageView private constructor(
    context: Context,
    private val mContainer: ViewGroup
) : LinearLayout(context) {

    var errorMessage: String? = null
        set(value) {
            findViewById<TextView>(R.id.error_message).text = value
            field = value
        }

    var tryAgainListener: (() -> Unit)? = null
        set(value) {
            val btn = findViewById<Button>(R.id.error_try_again)
            value?.let {
                // Clicking retry dismisses the view before running the callback, so the callback
                // can show a new error view in the same container.
                btn.setOnClickListener {
                    dismiss()
                    value.invoke()
                }
            }
            // A null listener hides the button, so an error without retry shows only the icon and
            // the message.
            btn.visibility = if (value != null) View.VISIBLE else View.GONE
            field = value
        }

    init {
        // Inflation must come first because configuration(), errorMessage and tryAgainListener all
        // look up views inside the inflated layout.
        inflateLayout()
        configuration()
    }

    private fun configuration() {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        iconConfiguration()
        // Draws the message text at 60% opacity.
        messageConfiguration(0.6f)
    }

    private fun iconConfiguration() {
        // The icon is chosen once, at construction, from isDeviceHasConnection(), so a later
        // connectivity change does not swap it.
        val icon = if (!context.isDeviceHasConnection()) {
            R.drawable.ic_error_network_disconnect_black
        } else {
            R.drawable.ic_error_black
        }
        val drawable = context.drawable(icon)
        drawable?.setColorFilter(Color.parseColor("#75000000"), PorterDuff.Mode.MULTIPLY)
        val ic = findViewById<ImageView>(R.id.error_icon)
        ic.setImageDrawable(drawable)
    }

    private fun messageConfiguration(alpha: Float) {
        findViewById<TextView>(R.id.error_message).alpha = alpha
    }

    private fun inflateLayout() {
        addView(
            LayoutInflater.from(context)
                .inflate(R.layout.app_error_message_view, this, false)
        )
    }

    /** Adds this view to the container, replacing any error view already shown there. */
    fun show() {
        // Inside run the receiver is the found view, so that view is removed and marked hidden; if
        // it is this view, the reset flag lets the add below run again.
        containsErrorMessageViewIn(mContainer)?.run {
            removeFromContainer()
            isShow = false
        }
        startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
        // The flag keeps the view from being added a second time; addView rejects a child that
        // already has a parent.
        if (!isShow) {
            mContainer.addView(this)
            isShow = true
        }
    }

    /** Fades out and removes this view from the container. */
    fun dismiss() {
        startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out))
        removeFromContainer()
        isShow = false
    }

    private fun removeFromContainer() {
        mContainer.removeView(this)
    }

    companion object {

        /** Creates an error view for the given container. */
        fun builder(
            context: Context,
            container: ViewGroup,
            errorMessage: String? = null,
            tryAgain: (() -> Unit)? = null
        ): ErrorMessageView {
            // The setters run after construction, so the layout they write into already exists.
            return ErrorMessageView(context, container).also {
                it.tryAgainListener = tryAgain
                it.errorMessage = errorMessage
            }
        }

        //Find view into the given container
        fun containsErrorMessageViewIn(container: ViewGroup): ErrorMessageView? {
            // Returns the first direct child that is an error view and does not search nested
            // children.
            for (i in 0 until container.childCount) {
                val v = container.getChildAt(i)
                if (v is ErrorMessageView) return v
            }
            return null
        }
    }

    var isShow: Boolean = false
}
