/*
 * Fetches the owner's MainUserViewModel through ViewModelProvider, so repeated calls on the same
 * owner return the instance already kept in its store.
 */
package br.com.telridex.erp.main

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class MainUserViewModelInitializer(private val owner: ViewModelStoreOwner) : () -> MainUserViewModel {
    override fun invoke(): MainUserViewModel {
        return ViewModelProvider(owner).get(MainUserViewModel::class.java)
    }
}
