/*
 * Declares the three roles of the main user screen, which hold one another: the View holds its
 * Presenter, the Presenter holds the View and the Model, and the Model holds the Presenter. A menu
 * load starts at Presenter.getMenuData and runs in the Model. Its results come back through
 * Presenter methods, each of which has a View method of the same name.
 */
package br.com.telridex.erp.main

import br.com.telridex.domain.Client
import br.com.telridex.domain.FirstAccess
import br.com.telridex.domain.Module
import br.com.telridex.domain.SupportConfig
import br.com.telridex.domain.User
import br.com.telridex.mvp.BaseContract

interface MainUserContract {

    interface View : BaseContract.View {
        val mPresenter: Presenter
        var isRequiredOpenFirstAccess: Boolean

        fun updateClientDataSelected(clientData: Client?)

        fun updateUserProfile(userProfile: User?)

        fun openFirstAccess(firstAccess: FirstAccess?)

        fun mountSupportConfig(supportConfig: SupportConfig?)

        fun showMenu(menuList: List<Module>?)

        /**
         * Method destinated to call fragment based on [url]
         */
        fun openContentFrom(key: String?, url: String, isFindModuleToSelect: Boolean = true)

        /**
         * moduleKey defaults to null, so callers can ask for a selection by url alone.
         */
        fun selectItemMenuIfPossible(moduleKey: String? = null, url: String)

        fun changeClientSelectedIfNeeded(url: String): Boolean

        fun showProgressInDrawerMenu()

        fun hideProgressInDrawerMenu()

    }


    interface Presenter : BaseContract.Presenter {
        val mView: View
        val mModel: Model

        fun updateUserProfile(userProfile: User?)

        fun updateClientDataSelected(clientData: Client?)

        fun openFirstAccess(firstAccess: FirstAccess?)

        fun mountSupportConfig(supportConfig: SupportConfig?)

        fun showMenu(menuList: List<Module>?)

        /**
         * Each call starts a new request in the Model for the given client id. Results arrive
         * later through the update methods above, not as a return value.
         */
        fun getMenuData(clientId: Long)

        fun showProgressInDrawerMenu()

        fun hideProgressInDrawerMenu()

    }


    interface Model : BaseContract.Model {
        val mPresenter: Presenter

        /**
         * Método destinado a fazer requisição da lista de componentes
         */
        fun getMenuData(clientId: Long)

    }

}
