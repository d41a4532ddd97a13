/*
 * Triggers a reader through the fragment while the row's progress bar shows. The bar becomes
 * visible before the call and invisible when the fragment runs the completion callback. The
 * Boolean received is passed unchanged to acionarBotoeira.
 */
package br.com.telridex.erp.modules.portaria.botoeira

import android.view.View
import android.widget.ProgressBar

import br.com.telridex.R
import br.com.telridex.domain.portaria.botoeira.Leitor

internal class AcionarLeitorAction(private val fragment: BotoeiraFragment,
                                                    private val view: View,
                                                    private val leitor: Leitor) : (Boolean?) -> Unit {

    override fun invoke(b: Boolean?) {
        val progress: ProgressBar = view.findViewById(R.id.botoeiraLeitorProgress)
        progress.visibility = View.VISIBLE
        fragment.acionarBotoeira(leitor, b) {
            progress.visibility = View.INVISIBLE
        }
    }
}
