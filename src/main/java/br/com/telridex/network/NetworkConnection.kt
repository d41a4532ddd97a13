/*
 * Wraps a Retrofit service interface so that callers make asynchronous requests and receive the
 * results through lambdas, with fixed negative codes for no connection, cancellation and unknown
 * failures. A request first checks connectivity, then builds the service from the shared Retrofit
 * instance. It cancels any tracked call with the same method and URL, enqueues the new call with a
 * generated callback, and records it in a per-instance list. The callback removes the call from
 * that list, logs it, and routes successful responses to onSuccess and everything else to onFail.
 */
package br.com.telridex.network

import android.content.Context
import android.util.Log

import br.com.telridex.App
import br.com.telridex.R
import br.com.telridex.extensions.isDeviceHasConnection

import com.google.gson.Gson
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Deprecated("[1.0.2.91] Class descontinuada e agora está utilizando um provedor de network connect(NetworkConnectProvider)", replaceWith = ReplaceWith("NetworkConnectProvider.create"))
class NetworkConnection<T>(classRest: Class<T>, context: Context) {
    private val TAG = NetworkConnection::class.java.simpleName
    private val mContext = context
    private val mClassRest = classRest
    /**
     * Holds the calls enqueued by this instance until their callback runs. It is created on first
     * access.
     */
    private val mCallsReference: MutableList<Any> by lazy { mutableListOf<Any>() }

    companion object {
        const val CODE_ERROR_NO_CONNECTION = -4044
        const val CODE_ERROR_REQUEST_CANCELED = -1505
        const val CODE_ERROR_UNKNOW = -999
        /**
         * Resolved once from NetworkConnectProvider, so every instance builds its services from
         * the same Retrofit object.
         */
        private val mRetrofitInstance by lazy { NetworkConnectProvider.mRetrofit }

        /**
         * Realiza o cancelamento de toodas as requisições assíncronas já iniciadas.
         */
        fun cancelAllRequest() = NetworkConnectProvider.cancelAllRequest()

        /**
         * Initializer instance generic
         */
        inline fun <reified T> newInstance() = NetworkConnection<T>(T::class.java, App.instance)
    }


    fun cancelAllInstanceRequest() {
        mCallsReference.filterIsInstance<Call<*>>().forEach { it.cancel() }
    }

    /**
     * Splits one four-argument callback into the success and failure pair. Success passes (body,
     * code, null, null) and failure passes (null, code, errorJson, throwable). A null onResponse
     * makes both null, so results are dropped.
     */
    fun <Response> newRequestAsyncWith(
        service: (T) -> Call<Response>,
        onResponse: ((Response?, Int, JsonObject?, Throwable?) -> Unit)? = null
    ) =
        newRequestAsyncWith(
            service,
            onSuccess = onResponse?.let { onResponseLambda -> { res, code -> onResponseLambda(res, code, null, null) } },
            onFail = onResponse?.let { onResponseLambda -> { body, code, throwable -> onResponseLambda(null, code, body, throwable) } }

        )

    fun <Response> newRequestAsyncWith(
        service: (T) -> Call<Response>,
        onSuccess: ((Response?, Int) -> Unit)? = null,
        onFail: ((JsonObject?, Int, Throwable?) -> Unit)? = null
    ) {

        // With no connection, no call is built and onFail receives code -4044 with a Throwable
        // carrying the localized message.
        if (!mContext.isDeviceHasConnection()) {
            onFail?.invoke(
                null,
                CODE_ERROR_NO_CONNECTION,
                Throwable(mContext.getString(R.string.error_network_device_without_internet_connection_message))
            )
            return
        }

        try {

            // If Retrofit rejects the interface or method here, the exception is only logged
            // below, and neither callback is invoked.
            service(mRetrofitInstance.create(mClassRest)).apply {
                // Runs before the add below so the new call is never matched against itself. The
                // older duplicate then normally ends in onFailure with -1505.
                validateCall(this)
                enqueue(createNewCallbackObject(onSuccess, onFail))
                mCallsReference.add(this)
            }

        } catch (err: Exception) {
            err.printStackTrace()
            Log.e(
                TAG,
                "Service (${mClassRest.simpleName}) tem que conter metodos com anotações @GET, @PUT, @POST ou @DELETE !!!",
                err.cause
            )
        }
    }

    private fun <R> createNewCallbackObject(
        onSuccess: ((R?, Int) -> Unit)?,
        onFail: ((JsonObject?, Int, Throwable?) -> Unit)?
    ) =
        object : Callback<R> {
            override fun onResponse(call: Call<R>?, response: Response<R>?) {
                logResponseCallback(call, response)
                // Keeps the list limited to in-flight calls, so validateCall and
                // cancelAllInstanceRequest skip calls that have finished.
                call?.let { mCallsReference.remove(it) }

                responseHeaderInterceptor()

                // The body may still be null on success, for example with an empty 204 response.
                if (response?.isSuccessful == true) {
                    onSuccess?.invoke(response.body(), response.code())
                    return
                }

                val errorBody = response?.errorBody()
                // string() consumes the body stream, so the text is read once and reused for
                // parsing.
                val errorBodyString = errorBody?.string()
                // Only the exact subtype json is parsed. For example, application/json yields an
                // object, while text/plain or application/problem+json (subtype problem+json)
                // yields null.
                val errorJsonObject = if(errorBodyString != null && errorBody?.contentType()?.subtype == "json"){
                    Gson().fromJson(
                        errorBodyString,
                        JsonObject::class.java
                    )
                }else null

                // When the response itself is null, the code falls back to -999.
                onFail?.invoke(errorJsonObject, response?.code() ?: CODE_ERROR_UNKNOW, null)
            }

            override fun onFailure(call: Call<R>?, t: Throwable?) {
                logFailureCallback(call, t)
                call?.let { mCallsReference.remove(it) }
                onFail?.invoke(
                    null,
                    if (call?.isCanceled == true) CODE_ERROR_REQUEST_CANCELED else CODE_ERROR_UNKNOW,
                    t
                )
            }
        }

    // Cancela uma chamada já em andamento com o mesmo método e url
    private fun validateCall(call: Call<*>) {
        // Compares the method and the full URL, including the query, so GET /a?x=1 and GET /a?x=2
        // both stay alive. Only the first match is cancelled.
        val sameCall = mCallsReference.filterIsInstance<Call<*>>()
            .find { it.request().method == call.request().method && it.request().url == call.request().url }
        sameCall?.cancel()
    }

    private fun <R> logResponseCallback(call: Call<R>?, response: Response<R>?) {
        val url = call?.request()?.url
        val codeStatusResponse = response?.code()
        val methodName = call?.request()?.method
        val isSuccessful = response?.isSuccessful
        // Null when there is no network response, such as a cached reply, and then printed as
        // "null".
        val sendTime = response?.raw()?.networkResponse?.sentRequestAtMillis.formatTime()
        val receivedTime = response?.raw()?.networkResponse?.receivedResponseAtMillis.formatTime()

        """
            ###### Response ######
            |
            |Url : $url
            |Code: $codeStatusResponse
            |Method: $methodName
            |IsSuccess: $isSuccessful
            |Send Time: $sendTime
            |Receive Time: $receivedTime
            |
            ######################
          """.trimIndent().let { Log.i(TAG, it) }
    }

    private fun responseHeaderInterceptor() {
        // Ainda sem tratamento dos headers da resposta
    }

    private fun Long?.formatTime() =
        this?.let {
            // SSSS pads the milliseconds to four digits, so 45 ms prints as "0045".
            SimpleDateFormat(
                "HH:mm:ss.SSSSZ",
                Locale.getDefault()
            ).format(it)
        }

    private fun <R> logFailureCallback(call: Call<R>?, t: Throwable?) {
        val url = call?.request()?.url
        val methodName = call?.request()?.method
        val isCanceled = call?.isCanceled
        // Logs the message of the cause, not of t itself, so it is null when t has no cause.
        val throwableMsg = t?.cause?.localizedMessage

        """                                                                                                                                   
            ###### Failure ######
            |
            |Url: $url
            |Method: $methodName
            |IsCanceled: $isCanceled
            |Cause: $throwableMsg
            |
            ######################
                """.trimIndent().let { Log.i(TAG, it) }
    }
}
