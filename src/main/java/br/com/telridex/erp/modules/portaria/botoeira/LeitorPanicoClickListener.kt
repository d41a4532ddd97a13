/*
 * Dialog button handler that triggers the reader action with the flag true, ignoring which button
 * fired.
 */
package br.com.telridex.erp.modules.portaria.botoeira

import android.content.DialogInterface

internal class LeitorPanicoClickListener(private val acionar: AcionarLeitorAction) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        acionar(true)
    }
}
