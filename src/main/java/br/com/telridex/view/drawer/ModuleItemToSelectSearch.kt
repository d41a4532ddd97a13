/*
 * Asks the drawer's module adapter to walk its items with a ModuleItemPredicate built from this
 * object, which gives the predicate the drawer and module info. The matched item is returned only
 * when it is an expandable item; otherwise the result is null.
 */
package br.com.telridex.view.drawer

import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem
import kotlinx.coroutines.CoroutineScope

class ModuleItemToSelectSearch(val drawer : MainNavigationDrawer, val info : MainNavigationDrawer.ModuleInfo) :
    suspend (CoroutineScope) -> AbstractExpandableItem<*, *, *>? {
    override suspend fun invoke(scope: CoroutineScope) : AbstractExpandableItem<*, *, *>? {
        val match = drawer.mModulesAdapter.recursive(ModuleItemPredicate<IItem<Any, RecyclerView.ViewHolder>>(this), true)
        // The result counts only when its first flag reports a match; otherwise item is null.
        val item = match.takeIf { it.first }
        return if (item?.second != null && item.second is AbstractExpandableItem<*, *, *>){
            item.second as AbstractExpandableItem<*, *, *>
        }else{
            null
        }
    }
}
