package br.com.telridex.erp.modules.portaria.botoeira

import android.content.DialogInterface

internal class BotoeiraFragmentLeitorOnClickClosure2(private val acionar: BotoeiraFragmentLeitorOnClickClosure) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        acionar(true)
    }
}
