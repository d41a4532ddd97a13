package br.com.telridex.network

import retrofit2.Call

/**
 * Enfileira a solicitação com um EnqueueCallback configurado pelo bloco informado.
 */
fun <T> Call<T>.enqueue(callback: EnqueueCallback<T>.() -> Unit): Call<T> {
    EnqueueCallback<T>().apply {
        callback(this)
        enqueue(this)
    }
    return this
}
