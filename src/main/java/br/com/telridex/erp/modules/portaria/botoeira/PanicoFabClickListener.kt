/*
 * Panic button handler: calls updateUI(true), fires a panic trigger, and calls updateUI(false) in
 * the trigger's completion callback.
 */
package br.com.telridex.erp.modules.portaria.botoeira

import android.view.View

internal class PanicoFabClickListener(private val fragment: BotoeiraFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.updateUI(true)
        fragment.acionarBotoeira(isPanico = true) {
            fragment.updateUI(false)
        }
    }
}
