/*
 * Fetches the main screen's menu data and passes each part of the reply to the presenter, which
 * forwards it to the view. getMenuData shows the drawer progress and clears old errors before the
 * asynchronous request starts. cancelRequest stops the requests made on the same connection.
 */
package br.com.telridex.erp.main

import br.com.telridex.R
import br.com.telridex.network.NetworkConnection
import br.com.telridex.network.response.ResponseMenu
import br.com.telridex.network.rest.MenuRest

/**
 * Possui todos os comportamentos destinados a requisição com o Serviço
 */
class MainUserModel(override val mPresenter: MainUserContract.Presenter) : MainUserContract.Model {

    private val mNetworkConnection: NetworkConnection<MenuRest> by lazy {
        NetworkConnection(MenuRest::class.java, mPresenter.mContext)
    }

    /**
     * Método destinado a fazer requisição da lista de componentes
     */
    override fun getMenuData(clientId: Long) {
        mPresenter.showProgressInDrawerMenu()
        mPresenter.hideErrorMessage()

        mNetworkConnection.newRequestAsyncWith(
            { it.getMenu(clientId) },
            { data, _ ->
                val (userProfile, theme, moduleList, clientDataSelected, firstAccess, supportConfig) = data ?: ResponseMenu()
                with(clientDataSelected) {
                    // The theme goes onto the client's config only when both exist, and this
                    // happens before the client is handed on.
                    if (this != null && theme != null) {
                        config.theme = theme
                    }
                    mPresenter.updateClientDataSelected(this)
                }

                mPresenter.updateUserProfile(userProfile)
                mPresenter.openFirstAccess(firstAccess)
                mPresenter.mountSupportConfig(supportConfig)
                mPresenter.showMenu(moduleList)
            },
            { errorResponse, httpCode, throwable ->
                with(mPresenter) {
                    // A cancelled request shows no error, yet the drawer progress is still hidden
                    // below on every failure.
                    if (httpCode != NetworkConnection.CODE_ERROR_REQUEST_CANCELED) {
                        showErrorMessage(
                            throwable?.message ?: errorResponse?.toString() ?:
                            mContext.getString(R.string.error_network_unknown_message),
                            httpCode
                        ) { getMenuData(clientId) }
                    }

                    hideProgressInDrawerMenu()
                }
            }
        )
    }

    override fun cancelRequest() {
        mNetworkConnection.cancelAllInstanceRequest()
    }
}
