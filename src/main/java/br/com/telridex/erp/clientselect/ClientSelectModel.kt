/*
 * Loads paged client lists from the REST client and reports the results, errors and progress to
 * the presenter. getClientList requests a page straight away, while searchClient waits on a timer
 * before asking for page 1 with the query. Each response replaces the stored pagination, and
 * getNextPage reads it to decide whether to request the following page. cancelRequest drops a
 * pending search and the requests in flight.
 */
package br.com.telridex.erp.clientselect

import br.com.telridex.R
import br.com.telridex.domain.Pagination
import br.com.telridex.network.NetworkConnection
import br.com.telridex.network.parameter.ClientListParams
import br.com.telridex.network.rest.ClientRest
import com.google.gson.JsonObject
import java.util.Timer
import java.util.TimerTask

class ClientSelectModel(
    override val mPresenter: ClientSelectContract.Presenter
) : ClientSelectContract.Model {

    private val mNetworkConnection by lazy {
        NetworkConnection(ClientRest::class.java, mPresenter.mContext)
    }

    private var mPagination: Pagination? = null

    private var mSearchTimer: Timer? = null

    override fun cancelRequest() {
        mSearchTimer?.cancel()
        mNetworkConnection.cancelAllInstanceRequest()
    }

    /**
     * Does nothing until a page has loaded or once pagination reports it is finished; after page 3
     * it requests page 4.
     */
    override fun getNextPage() = with (mPagination) {
        if (this != null && !this.isFinished) {
            getClientList(mPagination!!.page + 1)
        }
    }

    override fun getClientList(page: Int) {
        mPresenter.showProgress()
        mPresenter.hideErrorMessage()
        startRequestList(page)
    }

    override fun searchClient(query: String) {
        mPresenter.hideErrorMessage()

        // Cancelling the previous timer discards its pending search, so only the latest query is
        // sent.
        mSearchTimer?.cancel()
        mSearchTimer?.purge()

        // Debounce: the search only starts one second after the last call
        mSearchTimer = Timer()
        mSearchTimer?.schedule(object : TimerTask() {
            override fun run() {
                mPresenter.showProgress()
                startRequestList(1, query)
            }
        }, 1000)
    }

    /**
     * The pagination is replaced on every success, so a response without one stops getNextPage
     * from loading more.
     */
    private fun startRequestList(page: Int, query: String? = null): Unit =
        mNetworkConnection.newRequestAsyncWith({ client ->
            client.getClientList(page, ClientListParams.factoryClientFilter(query, mPresenter.mContext))
        }, { response, httpCode ->
            mPagination = response?.list?.pagination
            // When the response has no items, only the progress indicator is hidden and no list is
            // shown.
            if (response?.list?.items != null) {
                mPresenter.showClientList(response.list.items, mPagination)
            }else {
                mPresenter.hideProgress()
            }
        }, { errorResponse, httpCode, `object` ->
            mPresenter.hideProgress()
            // Cancelled requests, such as those stopped by cancelRequest, show no error message.
            if (httpCode != NetworkConnection.CODE_ERROR_REQUEST_CANCELED) {
                val errorMessage = `object`?.message ?: handlerErrorResponse(errorResponse)
                // The retry block repeats the request with the same page and query.
                mPresenter.showErrorMessage(errorMessage, httpCode) { startRequestList(page, query) }
            }
        })

    /**
     * Joins the lines under "errors"/"messages" with newlines, then falls back to the top-level
     * "message", then to a generic network error string.
     */
    private fun handlerErrorResponse(error: JsonObject?): String {
        return (error?.getAsJsonObject("errors")?.getAsJsonArray("messages")
            ?.joinToString("\n") { it.asString }
            ?: error?.get("message")?.asString
            ?: mPresenter.mContext.getString(R.string.error_network_unknown_message))
    }
}
