/*
 * Defines the MVP contract for form screens: the presenter sends the form and relays the server
 * reply, while the view validates input, supplies its data as JSON and reacts to the reply. The
 * view also gets a default prepareForm that reveals the containers listed in mIdViewsToShown.
 */
package br.com.telridex.home.form

import android.app.Activity
import android.app.Fragment
import br.com.telridex.mvp.BaseContract
import com.google.gson.JsonObject

interface SystemFormContract {

    interface Model : BaseContract.Model {
        fun sendForm()
    }


    interface Presenter : BaseContract.Presenter {
        fun sendForm()
        fun getFormData(): JsonObject
        fun onFormRequestResponse(response: JsonObject?)
    }

    interface View : BaseContract.View {
        fun formIsValidate(): Boolean
        fun getFormData(): JsonObject
        fun onFormRequestResponse(response: JsonObject?)
        val mIdViewsToShown: Array<Int>

        /**
         * Looks each id up in an Activity, a platform Fragment or an AndroidX Fragment and makes
         * it VISIBLE; an id not found, or a fragment whose view is not created yet, is skipped by
         * the null-safe call.
         */
        fun prepareForm() {
            mIdViewsToShown.forEach {
                var mViewContainer: android.view.View? = null
                when (this) {
                    is Activity -> mViewContainer = this.findViewById(it)
                    is Fragment -> mViewContainer = this.view?.findViewById(it)
                    is androidx.fragment.app.Fragment -> mViewContainer = this.view?.findViewById(it)
                }
                mViewContainer?.visibility = android.view.View.VISIBLE
            }
        }
    }
}
