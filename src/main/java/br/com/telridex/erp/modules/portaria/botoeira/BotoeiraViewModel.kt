/*
 * Turns the repository's botoeirasState into LiveData for the UI: a loading flag, the locais and
 * unidades lists, the selected unit and one-shot errors. Every derived value recomputes when that
 * state changes, and loading or triggering a botoeira is delegated to the repository.
 */
package br.com.telridex.erp.modules.portaria.botoeira

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import br.com.telridex.SingleLiveEvent
import br.com.telridex.domain.portaria.botoeira.Local
import br.com.telridex.domain.portaria.botoeira.Unidade
import br.com.telridex.network.parameter.AcionarBotoeiraParams
import br.com.telridex.respository.BotoeiraRepository
import br.com.telridex.respository.data.ErrorObject
import br.com.telridex.respository.data.ResourceState

class BotoeiraViewModel(private val repository: BotoeiraRepository = BotoeiraRepository()) : ViewModel() {

    val isLoadingBotoeiras: LiveData<Boolean> = Transformations.map(repository.botoeirasState) {
        it is ResourceState.Loading<*>
    }

    val errorLive: SingleLiveEvent<ErrorObject> by lazy {
        SingleLiveEvent<ErrorObject>()
    }

    val locais: LiveData<List<Local>?> = Transformations.map(repository.botoeirasState) {
        if (it is ResourceState.Success) {
            it.data.locais
        } else {
            null
        }
    }

    // Also selects the first unit when none is selected yet or the list is empty
    val unidades: LiveData<List<Unidade>?> = Transformations.map(repository.botoeirasState) {
        // Transformations.map runs only while unidades has an active observer, so the
        // auto-selection and error posting here depend on it being observed.
        if (it is ResourceState.Success) {
            val unidades = it.data.minhasUnidades
            // An empty list leads to selecionarUnidade(null), which clears the selection.
            if (unidadeSelecionada.value == null || unidades.isEmpty()) {
                selecionarUnidade(unidades.firstOrNull())
            }
            unidades
        } else if (it is ResourceState.Error){
            errorLive.postValue(it.data)
            null
        } else {
            null
        }
    }

    private val _unidadeSelecionada = MutableLiveData<Unidade>()
    val unidadeSelecionada: LiveData<Unidade>
        get() = _unidadeSelecionada

    fun selecionarUnidade(unidade: Unidade?) {
        // A null always posts, while an equal id is skipped, so picking unit 5 twice notifies
        // observers once; postValue applies the value later on the main thread.
        if (unidade == null || _unidadeSelecionada.value?.id != unidade.id) {
            _unidadeSelecionada.postValue(unidade)
        }
    }

    fun loadBotoeiras(isForce: Boolean = false) {
        // A null state means nothing was requested yet, so repeated calls reuse the cached result
        // unless isForce is set.
        if (repository.botoeirasState.value == null || isForce) {
            repository.loadBotoeiras()
        }
    }

    fun acionarBotoeira(params: AcionarBotoeiraParams, onComplete: (error: ErrorObject?) -> Unit) {
        repository.acionarBotoeira(params, onComplete)
    }

    fun cancelAllRequest() {
        repository.cancelAllRequest()
    }
}
