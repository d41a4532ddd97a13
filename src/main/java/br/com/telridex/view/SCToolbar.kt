/*
 * Makes a toolbar that, when fitsSystemWindows is set, pads itself by the left, top and right
 * system window insets and consumes them.
 */
package br.com.telridex.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.WindowInsets
import androidx.appcompat.widget.Toolbar
import br.com.telridex.R

/**
 * Toolbar that takes the system window insets as its padding, except at the bottom.
 */
class SCToolbar : Toolbar {

    constructor(context: Context) : this(context, null)

    /**
     * Falls back to the theme's toolbarStyle attribute for default styling.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.toolbarStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        return when {
            fitsSystemWindows
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && insets != null ->
                if (!insets.isConsumed){
                    setPadding(
                        insets.systemWindowInsetLeft,
                        insets.systemWindowInsetTop,
                        insets.systemWindowInsetRight, 0
                    )
                    // Returning consumed insets stops the system window insets from being passed
                    // further. Absent or already consumed insets go to the default handling.
                    insets.consumeSystemWindowInsets()
                } else super.onApplyWindowInsets(insets)
            else -> super.onApplyWindowInsets(insets)
        }
    }
}
