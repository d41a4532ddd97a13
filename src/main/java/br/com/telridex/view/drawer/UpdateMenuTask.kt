/*
 * Replaces the drawer's module menu with a new list. It clears the adapter, stores the list,
 * builds a ModuleItem for each module on the IO dispatcher, adds them, and then selects again the
 * module that was selected before.
 */
package br.com.telridex.view.drawer

import br.com.telridex.domain.Module
import br.com.telridex.view.drawer.item.ModuleItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UpdateMenuTask(
    private val newList: List<Module>,
    private val drawer: MainNavigationDrawer
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(drawer) {
            mModulesAdapter.clear()
            mModuleList = newList
            mModulesAdapter.add(
                withContext(Dispatchers.IO) {
                    newList.map { ModuleItem(it) }
                }
            )

            // Atualiza a seleção do menu correta
            mModuleSelected?.run {
                selectModule(key, urlController)
            }
        }
    }
}
