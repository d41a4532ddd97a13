/*
 * Sends the contact form through a network connection, using the presenter both as the source of
 * form data and Context and as the target of progress, error and result updates. Progress shows
 * and any old error hides before the request, and both callbacks hide progress again.
 */
package br.com.telridex.home.form.contact

import br.com.telridex.R
import br.com.telridex.home.form.SystemFormContract
import br.com.telridex.network.NetworkConnection
import br.com.telridex.network.rest.ContactRest

class ContactModel(private val mPresenter: SystemFormContract.Presenter): SystemFormContract.Model {

    /**
     * Lazy, so the presenter's Context is first read on the first send.
     */
    private val mNetworkConnection: NetworkConnection<ContactRest> by lazy {
        NetworkConnection(ContactRest::class.java, mPresenter.mContext)
    }

    override fun sendForm() {

        mPresenter.showProgress()
        mPresenter.hideErrorMessage()

        mNetworkConnection.newRequestAsyncWith(
            { it.submitContactForm(mPresenter.getFormData()) },
            { _,_ ->
                mPresenter.hideProgress()
                // The response value is ignored, so success always reaches the presenter as null.
                mPresenter.onFormRequestResponse(null)
            },
            { _, code, e ->
                mPresenter.hideProgress()
                mPresenter.showErrorMessage(
                    e?.message ?: mPresenter.mContext.getString(R.string.error_network_unknown_message),
                    code) {
                    // Retry goes back through the presenter, so the form is validated again before
                    // resending.
                    mPresenter.sendForm()
                }
            }
        )

    }
}
