/*
 * Gets the owner's BotoeiraViewModel from ViewModelProvider; the same owner gets back the instance
 * already kept in its store.
 */
package br.com.telridex.erp.modules.portaria.botoeira

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class BotoeiraViewModelInitializer(private val owner: ViewModelStoreOwner) : () -> BotoeiraViewModel {

    override fun invoke(): BotoeiraViewModel {
        return ViewModelProvider(owner).get(BotoeiraViewModel::class.java)
    }
}
