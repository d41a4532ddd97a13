package br.com.telridex.mvp

import android.content.Context
import android.util.Log

/**
 * Interface base para os contratos MVP.
 *
 */
interface BaseContract {

    /**
     * What every MVP view must provide. In showErrorMessage the message may be null, and a null
     * tryAgainBlock means no retry is offered.
     */
    interface View {

        /**
         * hideProgress: Implementação para remover da camada view a progress bar.
         */
        fun hideProgress()

        /**
         * showProgress: Implementação para exibir a progress bar a camada view.
         */
        fun showProgress()

        /**
         * showErrorMessage: Exibir uma informação de erro a camada view.
         */
        fun showErrorMessage(message: String?,
                             code: Int,
                             tryAgainBlock: (() -> Unit)?)

        /**
         * hideErrorMessage: Implementação para remover da camada view a mensagem de erro.
         */
        fun hideErrorMessage()

    }

    /**
     * By default cancelRequest only logs a warning, so a model that does not override it cancels
     * nothing.
     */
    interface Model {

        /**
         * cancelRequest: Implementação para cancelar a requisição pendente.
         */
        fun cancelRequest() { Log.w("BaseContract.Model", "cancelRequest: !!!!Não implementado!!!!!") }

    }

    /**
     * mContext must be usable whenever the model runs requests. The default cancelRequest only
     * logs a warning and does not reach the model, so callers must override it before relying on
     * cancellation.
     */
    interface Presenter {

        /**
         * mContext Contexto da view onde está sendo executada.
         */
        val mContext: Context

        /**
         * showProgress: Camada presenter. Solicitar a camada view para exibir o progress
         */
        fun showProgress()

        /**
         * hideProgress: Camada presenter. Solicitar a camada view para remover o progress
         */
        fun hideProgress()

        /**
         * showErrorMessage: Camada presenter. Solicitar a camada view para exibir uma informação de erro
         */
        fun showErrorMessage(message: String?,
                             code: Int,
                             tryAgainBlock: (() -> Unit)?)

        /**
         * hideErrorMessage: Camada presenter. Solicitar a camada view para remover a informação de erro
         */
        fun hideErrorMessage()

        /**
         * cancelRequest: Camada presenter. Solicitar a camada Model para cancelar requisição pendente.
         */
        fun cancelRequest() { Log.w("BaseContract.Presenter", "cancelRequest: !!!!Não implementado!!!!!") }

    }


}
