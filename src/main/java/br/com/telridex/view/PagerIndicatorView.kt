/*
 * Draws one radio button per page inside a constraint container and keeps the checked one in step
 * with a selected position. Setting the count, attaching to a window or restoring state rebuilds
 * every indicator through renderIndicator(). That method chains the buttons by this layout's
 * orientation and rechecks mCurrentIndicatorPosition. When setViewPager() enables selection, page
 * changes reach setCurrentIndicator() through onPageSelected(), and the listener is re-registered
 * on attach and dropped on detach. Clicks only report an index to onIndicatorClickListener; they
 * do not move the selection.
 */
package br.com.telridex.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.viewpager.widget.ViewPager
import br.com.telridex.R

/**
 * Row or column of radio-button indicators for a [ViewPager].
 */
class PagerIndicatorView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr), ViewPager.OnPageChangeListener {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /** Return the count indicators that attached into this view */
    var indicatorCount: Int = COUNT_DEFAULT
        set(value) {
            field = value
            // While detached only the count is stored, and onAttachedToWindow() builds the
            // indicators later.
            if (isAttachedToWindow){
                renderIndicator()
            }
        }

    private val mIndicatorCount: Int
        get() = indicatorCount

    private var mViewPager: ViewPager? = null

    private var mSelectIndicatorEnabled: Boolean = false

    /** The indicator container */
    private val mContainer: ConstraintLayout by lazy {
        ConstraintLayout(context).also {
            it.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // Lets indicators draw outside the container's bounds.
            it.clipChildren = false
        }
    }

    /** Current indicator position */
    private var mCurrentIndicatorPosition: Int = -1

    /** On indicator click listener */
    var onIndicatorClickListener: ((currentIndicatorPosition: Int) -> Unit)? = null

    /**
     * Called when the parent window has been attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mSelectIndicatorEnabled){
            // Removing first keeps a single registration, because setViewPager() already added
            // this listener and the view may be attached again after a detach.
            mViewPager?.removeOnPageChangeListener(this)
            mViewPager?.addOnPageChangeListener(this)
        }
        renderIndicator()
    }

    /**
     * Hook to save current instance state
     */
    override fun onSaveInstanceState(): Parcelable? {
        return Bundle().also {
            // The super state is wrapped under its own key, so onRestoreInstanceState() must
            // unwrap it before passing it up.
            it.putParcelable(STATE_SUPER, super.onSaveInstanceState())
            it.putInt(STATE_COUNT, mIndicatorCount)
            it.putInt(STATE_CURRENT_POSITION, mCurrentIndicatorPosition)
        }
    }

    /**
     * Hook to restore current instance state.
     */
    @SuppressWarnings("kotlin:S3776")
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is Bundle){
            super.onRestoreInstanceState(state)
            return
        }
        // Assigning the count already renders when attached, using the old position. The explicit
        // call below renders again once the saved position is in place.
        indicatorCount =  state.getInt(STATE_COUNT)
        mCurrentIndicatorPosition = state.getInt(STATE_CURRENT_POSITION)
        super.onRestoreInstanceState(state.getParcelable(STATE_SUPER))
        renderIndicator()
    }

    /**
     * Rebuilds the indicators in the container and marks the current one.
     */
    private fun renderIndicator() {
        mContainer.removeAllViews()
        for(index: Int in 0 until mIndicatorCount){
            // For example, a count of 3 gives three new buttons with fresh ids; earlier buttons
            // and their checked state are discarded.
            mContainer.addView(factoryIndicatorView())
        }
        insertConstraints()
        // The container is added only on the first render.
        if (indexOfChild(mContainer) == -1){
            addView(mContainer)
        }
        // Rechecks the stored position on the new buttons, and -1 leaves them all unchecked.
        setCurrentIndicator(mCurrentIndicatorPosition)
    }

    /** Binds the view pager; when enabled, page changes move the indicator. */
    @SuppressWarnings("kotlin:S3776", "kotlin:S134")
    fun setViewPager(viewPager: ViewPager, selectIndicatorEnabled: Boolean = false) {
        this.mSelectIndicatorEnabled = selectIndicatorEnabled
        this.mViewPager = viewPager
        if (selectIndicatorEnabled){
            // Registration happens only when enabled, and the attach and detach hooks rely on the
            // same flag.
            viewPager.addOnPageChangeListener(this)
        }
    }

    /**
     * Clean worker to remove view page change listener.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (mSelectIndicatorEnabled){
            mViewPager?.removeOnPageChangeListener(this)
        }
    }

    /**
     * Return a new indicator view.
     */
    private fun factoryIndicatorView(): View {
        return RadioButton(context).also {
            // Unique ids are needed because insertConstraints() links neighbours by id.
            it.id = View.generateViewId()
            // Hides the radio circle so that only the selector background marks the checked state.
            it.setButtonDrawable(android.R.color.transparent)
            it.setBackgroundResource(R.drawable.pager_indicator_light_selector)
            // Clickability is fixed when the button is built, so a listener assigned after a
            // render takes effect only after the next render.
            it.isClickable = onIndicatorClickListener != null
            if (it.isClickable){
                @Suppress("SimplifyBooleanWithConstants")
                it.setOnClickListener{ view: View? ->
                    when {
                        // A click on the current indicator does nothing; any other click passes
                        // the button's index in the container to the listener.
                        mContainer.indexOfChild(view) != mCurrentIndicatorPosition ->
                            onIndicatorClickListener?.invoke(mContainer.indexOfChild(view))
                        true -> {
                            // PASS
                        }
                    }
                }
            }
        }
    }

    /** Chains the indicators to each other according to the orientation. */
    private fun insertConstraints() {
        val cCount = mContainer.childCount
        for(idx: Int in 0 until cCount){
            val view =  mContainer.getChildAt(idx)
            // Each indicator is a square of the pager_indicator_size dimension with 6dp margins on
            // every side.
            val px = context.resources.getDimension(R.dimen.pager_indicator_size).toInt()
            val lp = ConstraintLayout.LayoutParams(px, px)
            val pxMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6f,
                resources.displayMetrics
            ).toInt()
            lp.setMargins(pxMargin, pxMargin, pxMargin, pxMargin)
            val isFirst = idx == 0
            val isLast = idx == mContainer.childCount-1
            // This is the LinearLayout orientation of this view, so a vertical layout must be set
            // before rendering.
            when(orientation){
                HORIZONTAL -> {
                    lp.topToTop = PARENT_ID
                    lp.bottomToBottom = PARENT_ID
                    // For three buttons A, B and C, A starts at the parent's start, B sits between
                    // A and C, and C ends at the parent's end. The links in both directions make
                    // the row a ConstraintLayout chain.
                    if (isFirst){
                        lp.startToStart = PARENT_ID
                    } else {
                        // The previous button received its ConstraintLayout params in the prior
                        // iteration, so the cast holds, and its end is linked back to this button.
                        mContainer.getChildAt(idx-1).also {
                            lp.startToEnd = it.id
                            (it.layoutParams as ConstraintLayout.LayoutParams).also { l ->
                                l.endToStart = view.id
                            }
                        }
                    }
                    if (isLast){
                        lp.endToEnd = PARENT_ID
                    } else {
                        mContainer.getChildAt(idx+1).also {
                            lp.endToStart = it.id
                        }
                    }
                }
                // Builds the same chain along the vertical axis: centred horizontally, the first
                // button at the parent's top, the last at the bottom, each linked to its
                // neighbours.
                VERTICAL -> {
                    lp.endToEnd = PARENT_ID
                    lp.startToStart = PARENT_ID
                    when {
                        isFirst -> {
                            lp.topToTop = PARENT_ID
                        }
                        else -> mContainer.getChildAt(idx-1).also {
                            lp.topToBottom = it.id
                            (it.layoutParams as ConstraintLayout.LayoutParams).also{ l ->
                                l.bottomToTop = view.id
                            }
                        }
                    }
                    when {
                        isLast -> lp.bottomToBottom = PARENT_ID
                        else -> mContainer.getChildAt(idx+1).also {
                            lp.bottomToTop = it.id
                        }
                    }
                }
            }
            // Assigned last so that the next iteration can read and update these params through
            // the previous child.
            view.layoutParams = lp
        }
    }

    /**
     * Scroll events are ignored, and only onPageSelected() moves the indicator.
     */
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    /** Called when the indicator position changed */
    override fun onPageSelected(position: Int) = setCurrentIndicator(position)

    /** Set the current indicator according the given current position */
    fun setCurrentIndicator(position: Int){
        // Negative positions are ignored. getChildAt() returns null for an out-of-range index, so
        // a position past the count is stored but checks nothing. Moving from 0 to 2 unchecks
        // child 0 and then checks child 2.
        if (position >= 0) {
            (mContainer.getChildAt(mCurrentIndicatorPosition) as? RadioButton)
                ?.isChecked = false
            mCurrentIndicatorPosition = position
            (mContainer.getChildAt(position) as? RadioButton)
                ?.isChecked = true
        }
    }

    companion object {
        /**
         * Number of indicators drawn before any count is set.
         */
        private const val COUNT_DEFAULT                 = 3
        /**
         * Bundle keys shared by the save and restore hooks.
         */
        private const val STATE_COUNT                   = "count"
        private const val STATE_SUPER                   = "state_super"
        private const val STATE_CURRENT_POSITION        = "current_position"
    }
}
