/*
 * Passes the view's list, paging and search commands to a lazily created ClientSelectModel and
 * routes its results, errors and progress back to the view. mIsSearchResult records whether the
 * latest command was a search, and showClientList uses it to decide whether a single result is
 * selected automatically.
 */
package br.com.telridex.erp.clientselect

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import br.com.telridex.App
import br.com.telridex.domain.Client
import br.com.telridex.domain.Pagination
import br.com.telridex.system.accounts.AccountManager

class ClientSelectPresenter(override val mView: ClientSelectContract.View) :
    ClientSelectContract.Presenter {

    /**
     * Resolved again on every access from what the view is, falling back to the application
     * instance when it is not an Activity, Fragment or View.
     */
    override val mContext: Context
        get() = when (mView) {
            is Activity -> mView
            is Fragment -> mView.context!!
            is View -> mView.context
            else -> App.instance
        }

    override val mModel: ClientSelectContract.Model by lazy { ClientSelectModel(this) }

    /**
     * Only searchClient sets this to true, and paging or list loading resets it.
     */
    override var mIsSearchResult = false

    override fun getFirstPage() = getClientList(1)

    override fun getNextPage() {
        mIsSearchResult = false
        mModel.getNextPage()
    }

    override fun cancelRequest() = mModel.cancelRequest()

    override fun getClientList(page: Int) {
        mIsSearchResult = false
        mView.hideNoClientFoundMessage()
        mModel.getClientList(page)
    }

    override fun searchClient(query: String) {
        mIsSearchResult = true
        mModel.searchClient(query)
    }

    override fun showClientList(clientList: List<Client>, pagination: Pagination?) {
        // On the first page of a normal listing, a single client is selected directly when none is
        // selected yet, and no list is shown.
        if (pagination?.page == 1
            && clientList.size == 1 && !mIsSearchResult && !AccountManager.instance.hasClientSelected) {
            mView.selectClient(clientList.first())
            return
        }

        // An empty list shows the no-client message, and any other list hides it.
        if (clientList.isEmpty()) {
            mView.showNoClientFoundMessage()
        }else {
            mView.hideNoClientFoundMessage()
        }

        mView.showClientList(clientList, pagination)
    }

    override fun showErrorMessage(message: String?, code: Int, tryAgainBlock: (() -> Unit)?) =
        mView.showErrorMessage(message, code, tryAgainBlock)

    override fun hideErrorMessage() = mView.hideErrorMessage()

    override fun showProgress() = mView.showProgress()

    override fun hideProgress() = mView.hideProgress()
}
