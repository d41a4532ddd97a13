/*
 * Lists the user's clients page by page, searches them by the typed text, and opens the main
 * screen for the chosen one. The activity is the View of an MVP trio. It asks the presenter for
 * the first page on create, for the next page when the list can scroll no further down, and for a
 * search whenever the text changes. The presenter answers through showClientList, the progress
 * methods and the message methods. mIsLoading is set by showProgress and cleared by hideProgress,
 * and it keeps the scroll listener from asking for another page while one is loading.
 */
package br.com.telridex.erp.clientselect

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.telridex.R
import br.com.telridex.domain.Client
import br.com.telridex.domain.Pagination
import br.com.telridex.erp.main.MainUserActivity
import br.com.telridex.extensions.showErrorSnackbar
import br.com.telridex.system.accounts.AccountManager
import br.com.telridex.view.SCToolbar
import com.google.android.material.snackbar.Snackbar

/**
 * Escolha do cliente: lista os clientes do usuário página a página, busca pelo texto digitado e,
 * ao escolher um, reabre a MainUserActivity com ele selecionado.
 */
class ClientSelectActivity : AppCompatActivity(), ClientSelectContract.View {

    /**
     * Built on first use, which happens in onCreate at the latest.
     */
    private val mPresenter: ClientSelectContract.Presenter by lazy { ClientSelectPresenter(this) }
    /**
     * Backing list for ClientAdapter; showClientList replaces or extends it, and the adapter reads
     * it by position.
     */
    private val mClientList = mutableListOf<Client>()
    private var mErrorSnackbar: Snackbar? = null
    private var mIsLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_select)
        setSupportActionBar(findViewById<SCToolbar>(R.id.client_select_toolbar))

        findViewById<RecyclerView>(R.id.client_select_recycler).apply {
            layoutManager = LinearLayoutManager(this@ClientSelectActivity)
            adapter = ClientAdapter()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Pages only when no load is running, the list is not showing search results,
                    // and it cannot scroll further down (direction 1).
                    if (!mIsLoading && !mPresenter.mIsSearchResult && !recyclerView.canScrollVertically(1)) {
                        mPresenter.getNextPage()
                    }
                }
            })
        }

        findViewById<EditText>(R.id.client_select_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString().orEmpty()
                // An empty or whitespace-only field goes back to paged listing from the first
                // page; any other text runs a search.
                if (query.isBlank()) mPresenter.getFirstPage() else mPresenter.searchClient(query)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        mPresenter.getFirstPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops whatever request the presenter still has pending once the screen is gone.
        mPresenter.cancelRequest()
    }

    override fun showClientList(clientList: List<Client>, pagination: Pagination?) {
        // A null pagination or a page of 1 or lower starts a fresh list; later pages append. For
        // example, page 2 with 20 clients after page 1 with 20 leaves 40 rows.
        if (pagination == null || pagination.page <= 1) mClientList.clear()
        mClientList.addAll(clientList)
        // A whole-list refresh, because the list may have been cleared as well as extended.
        findViewById<RecyclerView>(R.id.client_select_recycler).adapter?.notifyDataSetChanged()
        hideProgress()
    }

    override fun selectClient(client: Client) {
        AccountManager.instance.clientSelected = client
        // NEW_TASK together with CLEAR_TASK discards the current task's activities, so Back does
        // not return here.
        startActivity(Intent(this, MainUserActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    /**
     * Wrapped in runOnUiThread so these view updates can be called from any thread.
     */
    override fun showNoClientFoundMessage() = runOnUiThread {
        findViewById<TextView>(R.id.client_select_not_found).visibility = View.VISIBLE
    }

    override fun hideNoClientFoundMessage() = runOnUiThread {
        findViewById<TextView>(R.id.client_select_not_found).visibility = View.GONE
    }

    override fun showProgress() = runOnUiThread {
        mIsLoading = true
        findViewById<ProgressBar>(R.id.client_select_progress).visibility = View.VISIBLE
    }

    override fun hideProgress() = runOnUiThread {
        mIsLoading = false
        findViewById<ProgressBar>(R.id.client_select_progress).visibility = View.GONE
    }

    override fun showErrorMessage(message: String?, code: Int, tryAgainBlock: (() -> Unit)?) {
        // A null message shows nothing and leaves any earlier snackbar as it is.
        message ?: return
        // Kept so that hideErrorMessage can dismiss it; it is requested as indefinite, with
        // tryAgainBlock as the retry action.
        mErrorSnackbar = showErrorSnackbar(findViewById<View>(R.id.client_select_recycler), message,
            Snackbar.LENGTH_INDEFINITE, getString(R.string.try_again_text), tryAgainBlock)
    }

    override fun hideErrorMessage() = runOnUiThread {
        mErrorSnackbar?.dismiss()
        mErrorSnackbar = null
    }

    private inner class ClientAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_client, parent, false)) {}

        override fun getItemCount(): Int = mClientList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val client = mClientList[position]
            (holder.itemView as TextView).text = client.name
            // Each bind sets a new listener for the client now at this position, so a recycled row
            // selects the right client.
            holder.itemView.setOnClickListener { selectClient(client) }
        }
    }
}
