package br.com.telridex.home.login.signup

import android.content.Context
import br.com.telridex.home.form.SystemFormContract
import com.google.gson.JsonObject

/**
 * SignUpPresenter: Implementação de BaseContract.Presenter da view SignUpActivity. Nesta camada
 * implementações features que podem ser reutilizadas por outros objetos.
 *
 * @param mView Referencia do Objeto que implementa a camada view BaseContract.
 * @property mModel Instancia do Objeto.
 */
class SignUpPresenter(private val mView: SystemFormContract.View)
    : SystemFormContract.Presenter {

    /**
     * mModel: Instancia do Objeto que implementará o modelo.
     */
    private val mModel : SystemFormContract.Model by lazy {
        // Lazy because the model keeps a reference to this presenter; it is created on the first
        // send.
        SignUpModel(this)
    }

    /**
     * getMContext: Contexto disponivel no aplicativo em tempo de execução (a propria view).
     */
    override val mContext: Context
        get() = mView as Context

    override fun sendForm() {
        // When the view reports the form invalid, nothing is sent and this layer shows no progress
        // or error.
        if (mView.formIsValidate()) {
            mModel.sendForm()
        }
    }

    /**
     * The retry block is passed on unchanged; null means the view gets no retry action.
     */
    override fun showErrorMessage(message: String?, code: Int, tryAgainBlock: (() -> Unit)?) =  mView.showErrorMessage(message, code, tryAgainBlock)

    override fun hideErrorMessage() = mView.hideErrorMessage()

    override fun showProgress() = mView.showProgress()

    /**
     * The view owns the form data; this layer builds nothing itself.
     */
    override fun getFormData(): JsonObject = mView.getFormData()

    override fun onFormRequestResponse(response: JsonObject?) = mView.onFormRequestResponse(response)

    override fun hideProgress() = mView.hideProgress()
}
