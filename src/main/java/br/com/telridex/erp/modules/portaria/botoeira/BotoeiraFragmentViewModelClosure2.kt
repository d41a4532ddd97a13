package br.com.telridex.erp.modules.portaria.botoeira

import android.app.Application

import androidx.lifecycle.ViewModelProvider

internal object BotoeiraFragmentViewModelClosure2 : () -> BotoeiraViewModel {

    override fun invoke(): BotoeiraViewModel {
        return ViewModelProvider.AndroidViewModelFactory.getInstance(Application())
                .create(BotoeiraViewModel::class.java)
    }
}
