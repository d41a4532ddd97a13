package br.com.telridex.view.drawer

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class RefreshListener(private val factory: MainNavigationDrawerMSwipeRefreshClosure2) : SwipeRefreshLayout.OnRefreshListener{
    override fun onRefresh() {
        factory.drawer.mOnRefresh?.invoke()
    }
}
