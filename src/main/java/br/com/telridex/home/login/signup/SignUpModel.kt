package br.com.telridex.home.login.signup

import br.com.telridex.R
import br.com.telridex.home.form.SystemFormContract
import br.com.telridex.network.NetworkConnection
import br.com.telridex.network.rest.ContactRest

/**
 * Implementação da camada model do cadastro
 *
 */
//mPresenter: Referencia do Objeto que implementa a camada presenter.
class SignUpModel(internal val mPresenter: SystemFormContract.Presenter) : SystemFormContract.Model {

    /**
     * Built on first send, so the presenter's context is read only then and the same connection is
     * reused by later sends and retries.
     */
    private val mNetworkConnection by lazy {
        NetworkConnection(ContactRest::class.java, mPresenter.mContext)
    }

    override fun sendForm() {

        mPresenter.apply {

            // Shows progress and clears any previous error before the request starts.
            showProgress()
            hideErrorMessage()

            mNetworkConnection.newRequestAsyncWith(
                    //ação a ser realizada
                    {
                        // The form data is read when the request runs, so each retry sends the
                        // current form contents.
                        it.submitSouMorador(getFormData())
                    },
                    // Em caso de sucesso.
                    { _, _ ->
                        hideProgress()
                        // The response body is not passed on; the view always receives null on
                        // success.
                        onFormRequestResponse(null)
                    },
                    // Em caso de erros.
                    { _, code, t ->
                        hideProgress()
                        // Falls back to the generic network message when there is no throwable or
                        // it has no message.
                        showErrorMessage(t?.message ?: mContext.getString(R.string.error_network_unknown_message), code) {
                            // Retry calls this model's sendForm directly, so the presenter's form
                            // validation is not run again.
                            sendForm()
                        }
                    }
            )
        }

    }
}
