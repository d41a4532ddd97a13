/*
 * Declares the View, Presenter and Model roles of client selection. Presenter and Model share the
 * page and search calls, and both View and Presenter take showClientList with an optional
 * Pagination.
 */
package br.com.telridex.erp.clientselect

import br.com.telridex.domain.Client
import br.com.telridex.domain.Pagination
import br.com.telridex.mvp.BaseContract

interface ClientSelectContract {

    interface View : BaseContract.View {
        fun showClientList(clientList: List<Client>, pagination: Pagination?)
        fun selectClient(client: Client)
        fun showNoClientFoundMessage()
        fun hideNoClientFoundMessage()
    }

    interface Presenter : BaseContract.Presenter {
        val mView: View
        val mModel: Model
        /**
         * Read by the View's scroll listener, which does not ask for a next page while this is
         * true.
         */
        var mIsSearchResult: Boolean

        fun getFirstPage()
        fun getNextPage()
        fun getClientList(page: Int)
        fun searchClient(query: String)
        fun showClientList(clientList: List<Client>, pagination: Pagination?)
    }

    interface Model : BaseContract.Model {
        val mPresenter: Presenter

        fun getNextPage()
        fun getClientList(page: Int)
        fun searchClient(query: String)
    }
}
