package br.com.telridex.erp.modules.portaria.botoeira

import android.content.DialogInterface

internal class BotoeiraFragmentLeitorOnClickClosure3(private val acionar: BotoeiraFragmentLeitorOnClickClosure) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        acionar(null)
    }
}
