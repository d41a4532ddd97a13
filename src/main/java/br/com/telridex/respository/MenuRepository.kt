/*
 * Fetches a client's menu over the network and reports progress as a ResourceState in LiveData.
 * loadMenu posts loading, then sends an asynchronous request through the NetworkConnection and
 * posts either the response or an ErrorObject whose retry block calls loadMenu again with the same
 * client id.
 */
package br.com.telridex.respository

import androidx.lifecycle.MutableLiveData
import br.com.telridex.App
import br.com.telridex.extensions.postError
import br.com.telridex.extensions.postLoading
import br.com.telridex.extensions.postSuccess
import br.com.telridex.network.NetworkConnection
import br.com.telridex.network.response.ResponseMenu
import br.com.telridex.network.rest.MenuRest
import br.com.telridex.respository.data.ErrorObject
import br.com.telridex.respository.data.ResourceState

class MenuRepository(
    private val networkService: NetworkConnection<MenuRest> = NetworkConnection(MenuRest::class.java, App.instance)
) {
    private val _menuDataState by lazy { MutableLiveData<ResourceState<ResponseMenu>>() }

    val menuDataState : MutableLiveData<ResourceState<ResponseMenu>>
        get() = _menuDataState

    fun loadMenu(clientId: Long) {
        _menuDataState.postLoading()
        networkService.newRequestAsyncWith(
            service = { it.getMenu(clientId) },
            onSuccess = { requestResult, _ ->
                _menuDataState.postSuccess(requestResult!!)
            },
            onFail = { _, errorCode, exception ->
                val errorMessage: String = exception?.localizedMessage ?: "Error : $errorCode"
                _menuDataState.postError(ErrorObject(errorMessage, errorCode, tryAgainBlock = { loadMenu(clientId) }))
            }
        )
    }

}
