/*
 * Shows the user's places as an expandable list of readers, plus a unit picker, a panic button and
 * a panic message field, all fed by BotoeiraViewModel LiveData. onViewCreated wires the views
 * first, then registers observers, then starts a load. Each observer rebuilds one part of the
 * screen: the list, the spinner, the loading indicator or an error snackbar. Tapping a reader
 * opens a confirmation dialog. acionarBotoeira builds request parameters from the selected unit
 * and the message field, sends them through the view model and reports the result in a snackbar.
 */
package br.com.telridex.erp.modules.portaria.botoeira

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager

import br.com.telridex.R
import br.com.telridex.domain.portaria.botoeira.Leitor
import br.com.telridex.domain.portaria.botoeira.Local
import br.com.telridex.domain.portaria.botoeira.Unidade
import br.com.telridex.erp.modules.manager.BaseModuleFragment
import br.com.telridex.erp.modules.portaria.botoeira.Item.LeitorItem
import br.com.telridex.erp.modules.portaria.botoeira.Item.LocalItem
import br.com.telridex.extensions.showErrorSnackbar
import br.com.telridex.extensions.showSuccessSnackbar
import br.com.telridex.network.parameter.AcionarBotoeiraParams
import br.com.telridex.respository.data.ErrorObject

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.expandable.ExpandableExtension
import com.mikepenz.fastadapter.items.AbstractItem

class BotoeiraFragment : BaseModuleFragment() {

    /**
     * Assigned in setupBotoeiraRecycler. locaisObserver calls expand on it, so observers must not
     * be registered before the recycler is set up.
     */
    private lateinit var locaisExtension: ExpandableExtension<AbstractItem<*, *>>
    /**
     * Created on first access. The same instance is the FastAdapter's sub-adapter and the list
     * that locaisObserver clears and refills.
     */
    private val locaisAdapter: ItemAdapter<AbstractItem<*, *>> by lazy(LocaisAdapterInitializer)
    private val viewModel: BotoeiraViewModel by lazy(BotoeiraViewModelInitializer(this))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_botoeira, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = getString(R.string.botoeira_title)

        // Setup runs before addObservers because locaisObserver relies on locaisExtension being
        // initialized. The load runs last, so its results reach observers that are already
        // attached.
        setupPanicoFab()
        setupSwipeRefresh()
        setupBotoeiraRecycler()
        setupMinhasUnidadesSpinner()

        addObservers()

        // The first load passes no argument, while a swipe refresh passes true.
        viewModel.loadBotoeiras()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Requests are cancelled only when the fragment is destroyed, not its view. That is why
        // the completion callback in acionarBotoeira checks for a missing view.
        viewModel.cancelAllRequest()
    }

    override fun onNewUrl(newUrl: String) {}

    private fun setupPanicoFab() {
        requireView().findViewById<FloatingActionButton>(R.id.botoeiraAcionarPanicoFab)
            .setOnClickListener(PanicoFabClickListener(this))
    }

    private fun setupSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.botoeiraSwipeRefresh)
            .setOnRefreshListener { viewModel.loadBotoeiras(true) }
    }

    private fun setupBotoeiraRecycler() {

        // With false, several places can stay expanded at once, which expand(true) in
        // locaisObserver needs in order to open them all.
        locaisExtension = ExpandableExtension<AbstractItem<*, *>>().withOnlyOneExpandedItem(false)

        val adapter = FastAdapter<AbstractItem<*, *>>()
            .withSelectable(false)
            .addAdapter(0, locaisAdapter)
            .withAllowDeselection(false)
            .addExtension(locaisExtension)
            .withOnClickListener { view, _, item, _ ->
                when (item) {
                    is LeitorItem -> {
                        // Only reader rows are consumed (true). Any other row returns false,
                        // leaving that click unhandled here.
                        leitorOnClick(view!!, item.leitor)
                        true
                    }
                    else -> false
                }
            }

        requireView().findViewById<RecyclerView>(R.id.botoeiraLocaisRecycler)
            .adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.botoeiraLocaisRecycler)
            .layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)

    }

    private fun setupMinhasUnidadesSpinner() {
        requireView().findViewById<AppCompatSpinner>(R.id.botoeiraSelecionarUnidadeSpinner)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // An empty selection clears the unit in the view model.
                viewModel.selecionarUnidade(null)
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Spinner positions match the list the adapter names were mapped from in
                // unidadesObserver. getOrNull ignores a position outside the current list.
                viewModel.unidades.value?.getOrNull(position)?.let { viewModel.selecionarUnidade(it) }
            }
        }
    }

    private fun addObservers() {
        viewModel.locais.observe(viewLifecycleOwner, Observer { locaisObserver(it) })
        viewModel.errorLive.observe(viewLifecycleOwner, Observer { errorObserver(it) })
        viewModel.unidades.observe(viewLifecycleOwner, Observer { unidadesObserver(it) })
        viewModel.unidadeSelecionada.observe(viewLifecycleOwner, Observer { unidadeSelecionadaObserver(it) })
        viewModel.isLoadingBotoeiras.observe(viewLifecycleOwner, Observer { isLoadingBotoeirasObserver(it) })
    }

    private fun errorObserver(errorObject: ErrorObject?) {
        errorObject?.let {
            // A null error is ignored. Otherwise its message is shown on the container.
            activity?.showErrorSnackbar(requireView().findViewById(R.id.botoeiraContainer), it.message)?.show()
        }
    }

    private fun unidadeSelecionadaObserver(unidade: Unidade?) {
        // Moves the spinner to the view model's selected unit. If no unit has a matching id,
        // indexOfFirst gives -1 and the spinner is left as it is.
        viewModel.unidades.value?.let { unidades ->
            val index = unidades.indexOfFirst { it.id == unidade?.id }
            if (index != -1) {
                requireView().findViewById<AppCompatSpinner>(R.id.botoeiraSelecionarUnidadeSpinner)
                    .setSelection(index, true)
            }
        }
    }

    private fun unidadesObserver(unidades: List<Unidade>?) {
        unidades?.let {
            // Animates the layout change over 300 ms when the unit container appears or
            // disappears.
            val transition = ChangeBounds().apply { duration = 300 }
            TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.botoeiraNestedScrollContainer), transition)
            // An empty list sets a null adapter and hides the container. For example, two units
            // give a two-name dropdown and a visible container.
            val adapter = if (it.isEmpty()) null else activity?.let { context ->
                ArrayAdapter(
                    context,
                    android.R.layout.simple_spinner_dropdown_item,
                    it.map { unidade -> unidade.nome }
                )
            }

            requireView().findViewById<AppCompatSpinner>(R.id.botoeiraSelecionarUnidadeSpinner)
                .adapter = adapter

            requireView().findViewById<ConstraintLayout>(R.id.botoeiraSelecionarUnidadeContainer)
                .visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun locaisObserver(locais: List<Local>?) {
        locais?.let {
            // Clearing comes first in every case, so an empty list leaves the recycler empty.
            locaisAdapter.clear()
            if(it.isNotEmpty()) {
                locaisAdapter.add(it.map { local -> LocalItem(local) })
                // Expands all places so their readers are visible straight away.
                locaisExtension.expand(true)
            }
        }
    }

    private fun isLoadingBotoeirasObserver(isLoading: Boolean?) {
        // A null loading state counts as not loading.
        updateUI(isLoading ?: false)
    }

    internal fun updateUI(isLoading: Boolean) {
        if (isLoading) {
            // During a swipe refresh the swipe indicator is already spinning, so the progress bar
            // appears only for other loads. Finishing hides both; INVISIBLE keeps the bar's layout
            // space.
            if(!requireView().findViewById<SwipeRefreshLayout>(R.id.botoeiraSwipeRefresh).isRefreshing) {
                requireView().findViewById<ProgressBar>(R.id.botoeiraProgress).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.botoeiraSwipeRefresh).isRefreshing = false
            requireView().findViewById<ProgressBar>(R.id.botoeiraProgress).visibility = View.INVISIBLE
        }
    }

    private fun leitorOnClick(view: View, leitor: Leitor) {
        // One action is shared by the panic (positive) and confirm (negative) buttons. The cancel
        // button only dismisses.
        val onDialogClick = AcionarLeitorAction(this, view, leitor)
        AlertDialog.Builder(activity!!)
            .setTitle(R.string.acionar_botoeira_confirmacao_title)
            .setMessage(leitor.nome)
            .setPositiveButton(R.string.panico, LeitorPanicoClickListener(onDialogClick))
            .setNegativeButton(R.string.confirm, LeitorConfirmClickListener(onDialogClick))
            .setNeutralButton(R.string.cancel, null)
            .show()
    }

    /**
     * leitor and isPanico default to null, so a call without a reader sends null reader and
     * equipment ids. The panic message is read from the text field when the call is made.
     */
    internal fun acionarBotoeira(leitor: Leitor? = null, isPanico: Boolean? = null, onComplete: () -> Unit) {
        val params = AcionarBotoeiraParams(
            leitor?.id,
            isPanico,
            viewModel.unidadeSelecionada.value?.id,
            requireView().findViewById<TextInputEditText>(R.id.botoeiraMensagemPanico).text.toString(),
            leitor?.equipamentoId
        )

        viewModel.acionarBotoeira(params) { error ->
            if (view == null) return@acionarBotoeira // the screen is gone
            onComplete()
            // onComplete runs before either snackbar, whether the call succeeded or failed.
            if(error != null) {
                activity!!.showErrorSnackbar(requireView().findViewById(R.id.botoeiraContainer), error.message).show()
            } else {
                activity!!.showSuccessSnackbar(R.id.botoeiraContainer, R.string.sucesso_acionamento_botoeira_msg).show()
            }
        }
    }

}
