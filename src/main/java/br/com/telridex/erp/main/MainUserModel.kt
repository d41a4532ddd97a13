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
            { data, resultObject ->
                val (userProfile, theme, moduleList, clientDataSelected, firstAccess, supportConfig) = data ?: ResponseMenu()
                with(clientDataSelected) {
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
            { failobj, resultInt, throwable ->
                with(mPresenter) {
                    val unknowMessage = resultInt != -1505
                    if (unknowMessage) {
                        showErrorMessage(
                            throwable?.message ?: failobj?.toString() ?:
                            mContext.getString(R.string.error_network_unknown_message),
                            resultInt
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
