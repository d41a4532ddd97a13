/*
 * Forwards a swipe-to-refresh gesture to the drawer's refresh callback, if one is set.
 */
package br.com.telridex.view.drawer

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class RefreshListener(private val initializer: SwipeRefreshInitializer) : SwipeRefreshLayout.OnRefreshListener{
    override fun onRefresh() {
        initializer.drawer.mOnRefresh?.invoke()
    }
}
