/*
 * Decides, for each adapter item, whether it is the module item that the held search asks for.
 */
package br.com.telridex.view.drawer

import androidx.recyclerview.widget.RecyclerView
import br.com.telridex.view.drawer.item.IModuleItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.utils.AdapterPredicate

class ModuleItemPredicate<Item : IItem<Any, RecyclerView.ViewHolder>>(
    private val search: ModuleItemToSelectSearch
) : AdapterPredicate<AbstractItem<*, *>> {
    /**
     * Items that are not IModuleItem never match. The URL test is a substring check: an item
     * controller "sales" matches a requested "app/sales/list" even if the keys differ. An item
     * with a null controller can match only by key.
     */
    override fun apply(
        adapter: IAdapter<AbstractItem<*, *>>,
        lastParentPosition: Int,
        item: AbstractItem<*, *>,
        position: Int
    ): Boolean {
        // matches by module key, or when the module's controller URL is part of the requested one
        return (item is IModuleItem &&
                (item.module.key == search.info.key || item.module.urlController?.let { search.info.urlController.contains(it) } == true))
    }
}
