/*
 * Submits the test-system registration form over the network and reports the outcome to the
 * presenter. sendForm shows progress, clears any old error, sends the presenter's form data
 * through ContactRest, then hides progress on both the success and failure paths. cancelRequest
 * stops requests on the same connection.
 */
package br.com.telridex.home.form.testsystem

import br.com.telridex.R
import br.com.telridex.home.form.SystemFormContract
import br.com.telridex.network.NetworkConnection
import br.com.telridex.network.rest.ContactRest
import com.google.gson.JsonObject

class TestSystemRegisterModel(private val mPresenter: SystemFormContract.Presenter) : SystemFormContract.Model {

    /**
     * Lazy, so the connection and the presenter's context are only needed once a request or cancel
     * first happens.
     */
    private val mNetworkConnection by lazy { NetworkConnection<ContactRest>(ContactRest::class.java, mPresenter.mContext) }

    override fun sendForm() {

        mPresenter.showProgress()
        mPresenter.hideErrorMessage()

        mNetworkConnection.newRequestAsyncWith(
                {
                    it.submitTestSystemRegisterForm(mPresenter.getFormData())
                },
                { response, _ ->
                    mPresenter.hideProgress()
                    mPresenter.onFormRequestResponse(response)
                },
                { _, code, error ->
                    mPresenter.hideProgress()
                    // Uses a generic network message when the error or its message is null; the
                    // retry block reruns this method directly, skipping the presenter's validation
                    // check.
                    mPresenter.showErrorMessage(error?.message ?: mPresenter.mContext.getString(R.string.error_network_unknown_message), code, this::sendForm)
                }
        )
    }

    override fun cancelRequest() {
        mNetworkConnection.cancelAllInstanceRequest()
    }

}
