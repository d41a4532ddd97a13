/*
 * Loads the list of botoeiras and triggers one, both through an asynchronous NetworkConnection to
 * BotoeiraRest. The list result goes into a private MutableLiveData that observers read as
 * botoeirasState: loading first, then success or error. Triggering reports back through a callback
 * instead, where null means success. cancelAllRequest stops the pending requests on this
 * connection.
 */
package br.com.telridex.respository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import br.com.telridex.App
import br.com.telridex.extensions.postError
import br.com.telridex.extensions.postLoading
import br.com.telridex.extensions.postSuccess
import br.com.telridex.network.NetworkConnection
import br.com.telridex.network.parameter.AcionarBotoeiraParams
import br.com.telridex.network.response.ResponseBotoeiras
import br.com.telridex.network.rest.BotoeiraRest
import br.com.telridex.respository.data.ErrorObject
import br.com.telridex.respository.data.ResourceState

class BotoeiraRepository(
        private val network: NetworkConnection<BotoeiraRest> = NetworkConnection(BotoeiraRest::class.java, App.instance)
) {
    /**
     * Created lazily and exposed only as read-only LiveData, so outside code cannot post states.
     */
    private val _botoeirasState by lazy { MutableLiveData<ResourceState<ResponseBotoeiras>>() }
    val botoeirasState: LiveData<ResourceState<ResponseBotoeiras>>
        get() = _botoeirasState

    fun loadBotoeiras() {
        _botoeirasState.postLoading()

        network.newRequestAsyncWith(
                service = { it.getBotoeiras() },
                onSuccess = { response, _ ->
                    _botoeirasState.postSuccess(response ?: ResponseBotoeiras())
                },
                onFail = { errors, code, t ->
                    val errorObject = if (errors != null) {
                        // Server messages are joined with newlines, and the code is added as a
                        // postfix with no separator. For example, messages A and B with code 404
                        // give "A\nB404". If either key is missing, the text falls back to "error
                        // : code".
                        val errorMessage = errors.getAsJsonObject("errors")
                                ?.getAsJsonArray("messages")
                                ?.joinToString(
                                        separator = "\n",
                                        prefix = "",
                                        postfix = code.toString()
                                ) { it.asString }
                                ?: "error : $code"
                        ErrorObject(errorMessage, code)
                    } else if (t?.message != null) {
                        ErrorObject("${t.message} : $code", code)
                    } else {
                        ErrorObject("error : $code", code)
                    }
                    _botoeirasState.postError(errorObject)

                }
        )
    }

    fun acionarBotoeira(params: AcionarBotoeiraParams, onComplete: (error: ErrorObject?) -> Unit) {
        network.newRequestAsyncWith(
                service = {
                    it.acionar(
                            leitorId = params.leitorId,
                            panico = params.panico,
                            unidadeId = params.unidadeId,
                            mensagem = params.mensagem,
                            equipamentoId = params.equipamentoId
                    )
                }
        ) { _, errorCode, body, throwable ->
            if (errorCode !in 200..300) {
                val errorMessage = body?.getAsJsonObject("errors")
                        ?.getAsJsonArray("messages")
                        ?.joinToString("\n") { it.asString }
                        ?: throwable?.localizedMessage ?: "Error"
                val errorObject = ErrorObject(errorMessage, errorCode)
                onComplete(errorObject)
            } else onComplete(null)
        }
    }

    fun cancelAllRequest() {
        network.cancelAllInstanceRequest()
    }
}
