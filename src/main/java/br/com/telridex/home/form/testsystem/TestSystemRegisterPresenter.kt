/*
 * Sits between a form view and TestSystemRegisterModel: sendForm is gated on the view's
 * validation, and every other call is relayed unchanged between view and model.
 */
package br.com.telridex.home.form.testsystem

import android.content.Context
import br.com.telridex.home.form.SystemFormContract
import com.google.gson.JsonObject

class TestSystemRegisterPresenter(private val mView: SystemFormContract.View) : SystemFormContract.Presenter {

    private val mModel: SystemFormContract.Model by lazy { TestSystemRegisterModel(this) }

    /**
     * The view must itself be a Context, or this cast throws on access.
     */
    override val mContext: Context get() = mView as Context

    override fun sendForm() {
        // An invalid form sends nothing, and no error is shown from here.
        if (mView.formIsValidate()) {
            mModel.sendForm()
        }
    }

    override fun cancelRequest() {
        mModel.cancelRequest()
    }

    override fun getFormData(): JsonObject = mView.getFormData()

    override fun onFormRequestResponse(response: JsonObject?) {
        mView.onFormRequestResponse(response)
    }

    override fun showErrorMessage(message: String?, code: Int, tryAgainBlock: (() -> Unit)?) {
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

}
