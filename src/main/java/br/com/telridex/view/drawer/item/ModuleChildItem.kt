/*
 * Draws one child row of an expandable drawer menu entry and keeps its selection tied to its
 * parent. ModuleItem creates these items and sets isLast on each. The ViewHolder fills the row
 * from the wrapped module on bind and clears it on unbind, so a recycled view keeps no earlier
 * state. Clicking a selectable child also selects its parent's position through the adapter's
 * SelectExtension.
 */
package br.com.telridex.view.drawer.item

import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import br.com.telridex.R
import br.com.telridex.domain.Module
import br.com.telridex.util.SCIconManager
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem
import com.mikepenz.fastadapter.listeners.OnClickListener
import com.mikepenz.fastadapter.select.SelectExtension
import kotlinx.android.synthetic.main.item_drawer_menu_module_child.view.*
import kotlin.math.abs

class ModuleChildItem(override val module: Module) : AbstractExpandableItem<AbstractExpandableItem<ModuleItem, ModuleItem.ViewHolder, ModuleChildItem>, ModuleChildItem.ViewHolder, ModuleChildItem>(), IModuleItem{
    /**
     * The parent sets this to true for its final child only. When it is false, the bind hides the
     * divider, so only the last row of a group shows one.
     */
    var isLast = false

    /**
     * The id is the absolute value of the module's hash code widened to Long, so modules with
     * equal hash codes get the same id.
     */
    override fun getIdentifier(): Long = abs(module.hashCode()).toLong()

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override fun isSelectable(): Boolean = module.canOpenInsideOfApp()

    override fun getOnItemClickListener(): OnClickListener<AbstractExpandableItem<ModuleItem, ModuleItem.ViewHolder, ModuleChildItem>>? {
        return object : OnClickListener<AbstractExpandableItem<ModuleItem, ModuleItem.ViewHolder, ModuleChildItem>> {
            override fun onClick(view: View?, adapter: IAdapter<AbstractExpandableItem<ModuleItem, ModuleItem.ViewHolder, ModuleChildItem>>, item: AbstractExpandableItem<ModuleItem, ModuleItem.ViewHolder, ModuleChildItem>, position: Int): Boolean {
                if (isSelectable()) {
                    // Selecting a child also selects its parent module entry
                    adapter.fastAdapter.getExtension(SelectExtension::class.java)?.run {
                        // If the adapter has no SelectExtension, the select call is skipped. The
                        // parent is located by its adapter position, not by this child's position.
                        select(adapter.fastAdapter.getPosition(item.parent), false, false)
                    }
                }
                return false
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.item_drawer_menu_module_child
    override fun getType(): Int = R.id.moduleChildMenuContainer

    class ViewHolder(view: View) : FastAdapter.ViewHolder<ModuleChildItem>(view) {
        override fun bindView(item: ModuleChildItem?, payloads: MutableList<Any>) {
            item?.let {
                with (itemView) {
                    moduleChildMenuName.text = item.module.name
                    moduleChildMenuDivider.isInvisible = !item.isLast
                    // The badge shows only when new is exactly true; a null value counts as not
                    // new.
                    moduleChildMenuBadge.isGone = item.module.new != true
                    moduleChildMenuIcon.setImageDrawable(SCIconManager.getIcon(item.module.icon, SCIconManager.IconColor.WHITE))
                }
            }
        }

        override fun unbindView(item: ModuleChildItem) {
            itemView.run {
                moduleChildMenuName.text = null
                moduleChildMenuBadge.isGone = true
                moduleChildMenuIcon.setImageDrawable(null)
                moduleChildMenuDivider.isInvisible = true
            }
        }
    }
}
