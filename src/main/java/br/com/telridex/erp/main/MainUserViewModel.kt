/*
 * Derives all of the main screen's state from one repository stream. Each exposed LiveData maps
 * menuDataState, so a single menu load updates loading, error, user, selected client, menu, first
 * access and support config together. On success the fields take the response values. On other
 * states most of them keep their last value, and user and client fall back to AccountManager.
 * Loads start through loadMenuOf or refreshMenu, which call the repository.
 */
package br.com.telridex.erp.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations.map
import androidx.lifecycle.ViewModel
import br.com.telridex.domain.Client
import br.com.telridex.domain.FirstAccess
import br.com.telridex.domain.Module
import br.com.telridex.domain.SupportConfig
import br.com.telridex.domain.User
import br.com.telridex.network.NetworkConnection
import br.com.telridex.network.response.ResponseMenu
import br.com.telridex.respository.MenuRepository
import br.com.telridex.respository.data.ErrorObject
import br.com.telridex.respository.data.ResourceState
import br.com.telridex.system.accounts.AccountManager

class MainUserViewModel : ViewModel() {

    private val repository: MenuRepository by lazy { MenuRepository() }

    /**
     * True only while the state is Loading, so both success and error end it.
     */
    val isLoadingState: LiveData<Boolean> = map(repository.menuDataState) {
        it is ResourceState.Loading
    }

    /**
     * Assigned in init; its mapping reads its own current value so it keeps that value across
     * non-success states.
     */
    lateinit var userProfile: LiveData<User?>

    lateinit var clientSelected: LiveData<Client?>

    lateinit var menu: LiveData<List<Module>?>

    lateinit var firstAccess: LiveData<FirstAccess?>

    lateinit var supportConfig: LiveData<SupportConfig?>

    // Erros com código -1505 não são expostos.
    val error: LiveData<ErrorObject?> = map(repository.menuDataState) {
        // Every non-error state, including Loading and Success, maps to null, so starting a retry
        // clears the previous error.
        if (it is ResourceState.Error && it.data.code != NetworkConnection.CODE_ERROR_REQUEST_CANCELED) {
            it.data
        } else {
            null
        }
    }

    init {
        userProfile = map(repository.menuDataState) {
            // Before the first success the value comes from the account's current user; after
            // that, non-success states keep the last user.
            when (it) {
                is ResourceState.Success -> it.data.user
                else -> userProfile.value ?: AccountManager.instance.currentUser
            }
        }

        clientSelected = map(repository.menuDataState) {
            when (it) {
                is ResourceState.Success -> {
                    // When the response has a theme, it is written into the returned client's
                    // config, changing that client object; a null client yields null.
                    it.data.client?.apply {
                        it.data.theme?.let { theme ->
                            this.config.theme = theme
                        }
                    }
                }
                else -> clientSelected.value ?: AccountManager.instance.clientSelected
            }
        }

        // Unlike the other fields, an Error clears the menu to null instead of keeping the last
        // list.
        menu = map(repository.menuDataState) {
            when (it) {
                is ResourceState.Success -> {
                    it.data.menu
                }
                is ResourceState.Error -> null
                else -> menu.value
            }
        }

        firstAccess = map(repository.menuDataState) {
            when (it) {
                is ResourceState.Success -> {
                    it.data.firstAccess
                }
                else -> firstAccess.value
            }
        }

        supportConfig = map(repository.menuDataState) {
            when (it) {
                is ResourceState.Success -> {
                    it.data.supportConfig
                }
                else -> supportConfig.value
            }
        }
    }


    fun loadMenuOf(clientId: Long, isForce: Boolean = false) {
        // After a failed load, menu is null but error is set, so a plain call does nothing and
        // only isForce=true reloads. A canceled request leaves error null, so a later plain call
        // loads again. These values are read from mapped LiveData, which only update while
        // observed.
        if ((menu.value == null && error.value == null) || isForce) {
            repository.loadMenu(clientId)
        }
    }

    /**
     * Does nothing while no client is selected; otherwise reloads that client's menu whatever the
     * current state.
     */
    fun refreshMenu() {
        clientSelected.value?.let {
            loadMenuOf(it.id, true)
        }
    }
}
