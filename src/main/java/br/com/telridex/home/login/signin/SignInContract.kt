/*
 * Declares the sign-in MVP contract. The view receives the signed-in user. The presenter validates
 * input and starts Google, Facebook or email/password sign-in. The model performs the same three
 * sign-ins for the presenter.
 */
package br.com.telridex.home.login.signin

import br.com.telridex.domain.User
import br.com.telridex.mvp.BaseContract

interface SignInContract {

    interface View : BaseContract.View {

        fun onSignInSuccessResponse(user: User?)

    }

    interface Presenter : BaseContract.Presenter {

        fun doSignInGoogle(accessToken: String)
        fun doSignInFacebook(accessToken: String)
        fun doSignInWith(email: String, password: String)

        fun isEmailValid(email: String): Boolean

        /* do something after successful sign in */
        fun onSignInSuccessResponse(user: User?)

    }

    interface Model : BaseContract.Model {

        fun doSignInGoogle(accessToken: String)
        fun doSignInFacebook(accessToken: String)
        fun doSignInWith(email: String, password: String)

    }

}
