/*
 * Wraps the drawer's recycler in a new pull-to-refresh layout that fills its frame parent and
 * clips neither children nor padding. A pull is handled by a RefreshListener that receives this
 * initializer.
 */
package br.com.telridex.view.drawer

import android.content.Context
import android.widget.FrameLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class SwipeRefreshInitializer(val drawer: MainNavigationDrawer, val context : Context) :
    () -> SwipeRefreshLayout {
    override fun invoke(): SwipeRefreshLayout
    {
        val swipeRefresh = SwipeRefreshLayout(this.context);
        swipeRefresh.setClipChildren(false);
        swipeRefresh.setClipToPadding(false);
        // The recycler must not have a parent yet; a second call for the same drawer makes addView
        // throw.
        swipeRefresh.addView(drawer.mRecycler);
        swipeRefresh.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        swipeRefresh.setOnRefreshListener(RefreshListener(this))
        return swipeRefresh;
    }
}
