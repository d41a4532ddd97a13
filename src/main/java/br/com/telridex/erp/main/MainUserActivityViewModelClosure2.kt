package br.com.telridex.erp.main

import android.app.Application
import androidx.lifecycle.ViewModelProvider

internal object MainUserActivityViewModelClosure2 : () -> MainUserViewModel {
    override fun invoke(): MainUserViewModel {
        return ViewModelProvider.AndroidViewModelFactory.getInstance(Application()).create(MainUserViewModel::class.java)
    }
}
