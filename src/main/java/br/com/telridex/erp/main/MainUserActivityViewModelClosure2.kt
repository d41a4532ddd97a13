package br.com.telridex.erp.main

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class MainUserActivityViewModelClosure2(private val owner: ViewModelStoreOwner) : () -> MainUserViewModel {
    override fun invoke(): MainUserViewModel {
        return ViewModelProvider(owner).get(MainUserViewModel::class.java)
    }
}
