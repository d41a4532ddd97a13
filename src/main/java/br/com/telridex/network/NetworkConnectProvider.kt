/*
 * Lazily builds one shared OkHttp client and Retrofit instance, so every REST service returned by
 * create() uses the same 20-second timeouts and device header. cancelAllRequest acts on that same
 * client. The enqueue extension configures an EnqueueCallback through a block before sending.
 */
package br.com.telridex.network

import br.com.telridex.environment.EnvironmentManager
import br.com.telridex.extensions.toJson
import br.com.telridex.security.SecureParameters
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * NetworkConnectProvider: Criação de Objeto Singleton que irá ser responsavel por prover consumo das Api REST.
 *
 */
object NetworkConnectProvider {

    internal val mOkHttpClient by lazy {
        OkHttpClient.Builder().apply {
            readTimeout(20, TimeUnit.SECONDS)
            writeTimeout(20, TimeUnit.SECONDS)
            connectTimeout(20, TimeUnit.SECONDS)
            // Runs for every request, adding an ERP_DEVICE header whose JSON is taken from the
            // secure parameters again on each call.
            addInterceptor {
                val secureParams = SecureParameters.getSecureParams().toJson()
                val request = it.request().newBuilder().addHeader("ERP_DEVICE", secureParams).build()
                it.proceed(request)
            }
        }.build()
    }


    /**
     * The base URL is read only once, on first access.
     */
    val mRetrofit by lazy {
        Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(EnvironmentManager.current.host)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    inline fun <reified R> create(): R {
        return mRetrofit.create(R::class.java)
    }

    fun cancelAllRequest() {
        mOkHttpClient.dispatcher.cancelAll()
    }

}

/**
 * Enfileira a solicitação com um EnqueueCallback configurado pelo bloco informado.
 */
fun <T> Call<T>.enqueue(callback: EnqueueCallback<T>.() -> Unit): Call<T> {
    EnqueueCallback<T>().apply {
        // The block runs first, so the handlers are set before any response can arrive.
        callback(this)
        enqueue(this)
    }
    // Returns the same Call, so the caller can still cancel it.
    return this
}
