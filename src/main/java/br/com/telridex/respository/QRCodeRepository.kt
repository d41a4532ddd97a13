/*
 * Loads the QR code list through a Retrofit service and tracks the request in a LiveData of
 * ResourceState, exposed read-only while the mutable copy stays private. Each load sets loading,
 * then the enqueue callback sets success with the body, or an ErrorObject built from the HTTP code
 * and parsed error messages, or from the transport failure.
 */
package br.com.telridex.respository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import br.com.telridex.extensions.setErrorState
import br.com.telridex.extensions.setLoadingState
import br.com.telridex.extensions.setSuccessState
import br.com.telridex.network.NetworkConnectProvider
import br.com.telridex.network.enqueue
import br.com.telridex.network.response.ErrorResponse
import br.com.telridex.network.response.QRCodesResponse
import br.com.telridex.network.rest.QRCodeRest
import br.com.telridex.respository.data.ErrorObject
import br.com.telridex.respository.data.ResourceState
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class QRCodeRepository(
        private val qrcodeService: QRCodeRest = NetworkConnectProvider.mRetrofit.create(QRCodeRest::class.java)
) {

    private val _qrcodesState by lazy { MutableLiveData<ResourceState<QRCodesResponse>>() }
    val qrcodesState: LiveData<ResourceState<QRCodesResponse>> get()  = _qrcodesState

    fun loadQRCodeList() {
        _qrcodesState.setLoadingState()
        qrcodeService.getQrCodes().enqueue {
            onResponse { _, response ->
                if (response.isSuccessful) {
                    // An empty body becomes a default QRCodesResponse, so success never carries
                    // null.
                    _qrcodesState.setSuccessState(response.body() ?: QRCodesResponse())
                }
                else {
                    // Stays the bare status code unless the error body parses into a message list;
                    // code 400 with messages A and B gives "400A\nB", since the prefix has no
                    // separator.
                    var errorMsg = "${response.code()}"
                    val errorBodyString = response.errorBody()?.string()
                    try {
                        (errorBodyString
                            ?.let { Gson().fromJson(errorBodyString, ErrorResponse::class.java)?.errors?.messages })
                            ?.let { errorMsg = it.joinToString(prefix = "${response.code()}", separator = "\n") }
                    } catch (e : JsonSyntaxException) {
                        e.printStackTrace()
                    }
                    _qrcodesState.setErrorState(ErrorObject(errorMsg, response.code()))
                }
            }
            onFailure { call, throwable ->
                _qrcodesState.setErrorState(ErrorObject(throwable.message ?: "", isCanceled = call.isCanceled))
            }
        }
    }

    fun refreshQRCodeList() {
        loadQRCodeList()
    }
}
