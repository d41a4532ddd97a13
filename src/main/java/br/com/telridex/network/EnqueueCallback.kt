package br.com.telridex.network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * EnqueueCallback: Implementação da Interface Callback.
 *
 * @param T Tipo generico onde será definido no uso da classe.
 * @property onResponse Function2 que permite a receber e tratar a resposta da solicitação de forma assicrona.
 * @property onFailure Function2 que permite receber um erro na solicitação feita de forma assicrona.
 */
class EnqueueCallback<T> : Callback<T> {

    /**
     * onResponse: Irá executar a action especifica na instancia do do objeto, caso tenha sido
     * declarada.
     *
     * @param call Call<T> Solicitação realizada.
     * @param response Response<T> Resposta a a solicitação.
     */
    override fun onResponse(call: Call<T>, response: Response<T>) {
        // With no handler registered, the response is dropped silently.
        onResponse?.invoke(call, response)
    }


    /**
     * Holds a single handler; registering again replaces the previous one.
     */
    private var onResponse: ((Call<T>, Response<T>) -> Unit)? = null

    /**
     * Um função a ser executa quando receber a resposta da solicitação.
     */
    fun onResponse(block: (Call<T>, Response<T>) -> Unit) {
        onResponse = block
    }

    /**
     * onFailure: Irá executar a action especifica na instancia do objeto, caso tenha sido
     * declarada.
     *
     * @param call Call<T> Solicitação realizada.
     * @param t Throwable Erro ocorrido na solicitação.
     */
    override fun onFailure(call: Call<T>, t: Throwable) {
        // With no handler registered, the failure is dropped silently, so the caller never learns
        // the request failed.
        onFailure?.invoke(call, t)
    }

    /**
     * Holds a single handler; a later onFailure call replaces the earlier block.
     */
    private var onFailure: ((Call<T>, Throwable) -> Unit)? = null

    /**
     * Uma função a ser executa quando ocorrer um falha na solicitação.
     */
    fun onFailure(block: (Call<T>, Throwable) -> Unit) {
        onFailure = block
    }
}
