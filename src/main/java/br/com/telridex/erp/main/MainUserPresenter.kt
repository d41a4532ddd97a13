/*
 * Relays between MainUserContract's view and model. Requests and cancellations go to the model,
 * and every result, error and progress call is passed unchanged to the view. The model is created
 * lazily on first use and holds this presenter as its callback target.
 */
package br.com.telridex.erp.main

import android.content.Context
import br.com.telridex.domain.Client
import br.com.telridex.domain.FirstAccess
import br.com.telridex.domain.Module
import br.com.telridex.domain.SupportConfig
import br.com.telridex.domain.User

class MainUserPresenter(override val mView: MainUserContract.View) : MainUserContract.Presenter {

    override val mModel by lazy { MainUserModel(this) }
    /**
     * This is read on each access by casting the view, so the view must be a Context or the cast
     * throws ClassCastException.
     */
    override val mContext: Context get() = mView as Context


    override fun getMenuData(clientId: Long) {
        mModel.getMenuData(clientId)
    }

    override fun cancelRequest() {
        mModel.cancelRequest()
    }

    override fun updateUserProfile(userProfile: User?) {
        mView.updateUserProfile(userProfile)
    }

    override fun updateClientDataSelected(clientData: Client?) {
        mView.updateClientDataSelected(clientData)
    }

    override fun openFirstAccess(firstAccess: FirstAccess?) {
        mView.openFirstAccess(firstAccess)
    }

    override fun mountSupportConfig(supportConfig: SupportConfig?) {
        mView.mountSupportConfig(supportConfig)
    }

    override fun showMenu(menuList: List<Module>?) {
        mView.showMenu(menuList)
    }

    override fun showErrorMessage(
        message: String?,
        code: Int,
        tryAgainBlock: (() -> Unit)?
    ) {
        // tryAgainBlock is passed through as is, so the model's retry action reaches the view.
        mView.showErrorMessage(message, code, tryAgainBlock)
    }

    override fun hideErrorMessage() {
        mView.hideErrorMessage()
    }

    override fun showProgress() {
        mView.showProgress()
    }

    override fun hideProgress() {
        mView.hideProgress()
    }

    override fun showProgressInDrawerMenu() {
        mView.showProgressInDrawerMenu()
    }

    override fun hideProgressInDrawerMenu() {
        mView.hideProgressInDrawerMenu()
    }

}
