/*
 * Draws a top-level drawer menu entry that either opens its module or, when the module has
 * children, expands to show them as ModuleChildItem rows. The children are wrapped as sub-items
 * when the item is constructed. A click goes to expandConfig for entries that are not selectable
 * and to selectConfig for those that are. bindView runs both without animation so a recycled row
 * matches the item's state, and unbindView restores the collapsed look.
 */
package br.com.telridex.view.drawer.item

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import br.com.telridex.R
import br.com.telridex.domain.Module
import br.com.telridex.extensions.color
import br.com.telridex.extensions.drawable
import br.com.telridex.util.SCIconManager
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem
import com.mikepenz.fastadapter.listeners.OnClickListener
import kotlinx.android.synthetic.main.item_drawer_menu_module.view.*
import kotlin.math.abs

class ModuleItem(override val module: Module) : AbstractExpandableItem<ModuleItem, ModuleItem.ViewHolder, ModuleChildItem>(), IModuleItem {
    /**
     * This is the indicator angle in degrees for the collapsed state. expandConfig and unbindView
     * both return the arrow to it, while the expanded state turns it to 90.
     */
    private var initialRotation: Float = 0f
    private val expandedRotation: Float = 90f

    init {
        // This runs at construction so the sub-items exist before the adapter first sees this
        // item.
        insertChildren()
    }

    override fun getIdentifier(): Long = abs(module.hashCode()).toLong()

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    /**
     * A module with children is never selectable, even if it can open inside the app; its clicks
     * expand it instead.
     */
    override fun isSelectable(): Boolean = module.children == null && module.canOpenInsideOfApp()

    // Wraps each child module in an item and flags the last one
    private fun insertChildren() = module.children?.run {
        // Nothing is added when children is null. For three children, only the item at index 2
        // gets isLast set to true.
        withSubItems(
                mutableListOf<ModuleChildItem>().apply {
                    (0 until this@run.size).forEach { i ->
                        add(
                                ModuleChildItem(this@run[i]).apply {
                                    isLast = i == this@run.size - 1
                                }
                        )
                    }
                }
        )
    }

    override fun getOnItemClickListener(): OnClickListener<ModuleItem>? {
        return object : OnClickListener<ModuleItem> {
            override fun onClick(view: View?, adapter: IAdapter<ModuleItem>, item: ModuleItem, position: Int): Boolean {
                view?.let {
                    if (item.isSelectable().not()) {
                        expandConfig(it, item.isExpanded)
                    } else {
                        selectConfig(it, item.isSelected)
                    }
                }
                // This returns true only for modules with children, reporting the click as
                // handled; leaf entries return false.
                return item.module.children != null
            }
        }
    }

    private fun selectConfig(view: View, isSelected: Boolean) {
        // Picks one of two fixed colors by selection state and multiplies it into the icon.
        val color = if (isSelected) Color.parseColor("#1D374D") else Color.parseColor("#ffffff")
        view.moduleMenuIcon.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * isExpandable receives the item's expanded flag. True gives a solid background color, a
     * 90-degree indicator and a gone divider. False restores the selector drawable, the initial
     * rotation and a visible divider. isAnimate chooses between an animated rotation and an
     * immediate one.
     */
    private fun expandConfig(view: View, isExpandable: Boolean, isAnimate: Boolean = true) {
        var background: Drawable? = null
        var backgroundColor: Int? = null
        var rotation: Float = initialRotation
        var visibility: Int = View.VISIBLE
        if (isExpandable) {
            backgroundColor = view.context.color(R.color.module_menu_bg)
            rotation = expandedRotation
            visibility = View.GONE
        }
        else {
            background = view.context.drawable(R.drawable.item_module_selector)
        }
        with (view) {
            // Only one of background and backgroundColor is non-null, so exactly one of these two
            // lines applies.
            background?.let { moduleMenuContainer.background = it }
            backgroundColor?.let { moduleMenuContainer.setBackgroundColor(it) }
            moduleMenuDivider.visibility = visibility
            if (isAnimate) {
                ViewCompat.animate(moduleMenuExpandableIndicator)
                        .rotation(rotation)
                        .start()
            }
            else {
                moduleMenuExpandableIndicator.rotation = rotation
            }
        }
    }

    override fun getLayoutRes(): Int = R.layout.item_drawer_menu_module
    override fun getType(): Int = R.id.moduleMenuContainer

    class ViewHolder(view: View) : FastAdapter.ViewHolder<ModuleItem>(view) {
        override fun bindView(item: ModuleItem?, payloads: MutableList<Any>) {
            item?.let { i ->
                with(i.module) {
                    with(itemView) {
                        moduleMenuName.text = name
                        moduleMenuBadge.isGone = new != true
                        moduleMenuIcon.setImageDrawable(SCIconManager.getIcon(icon, SCIconManager.IconColor.WHITE))
                        moduleMenuDivider.visibility = if (i.isExpanded) View.INVISIBLE else View.VISIBLE
                        moduleMenuExpandableIndicator.run {
                            // The indicator appears whenever children is non-null, even for an
                            // empty list.
                            visibility = if (children != null) View.VISIBLE else View.GONE
                        }
                        i.selectConfig(itemView, i.isSelected)
                        // This is called last with isAnimate false, so a rebound row snaps to its
                        // state, and its divider visibility replaces the one set above.
                        i.expandConfig(itemView, i.isExpanded, false)
                    }
                }
            }
        }

        override fun unbindView(item: ModuleItem?) {
            itemView.run {
                moduleMenuName.text = null
                moduleMenuBadge.isGone = true
                moduleMenuIcon.setImageDrawable(null)
                moduleMenuDivider.visibility = View.VISIBLE
                moduleMenuExpandableIndicator.run {
                    visibility = View.GONE
                    rotation = item?.initialRotation ?: 0f
                }
                // Restores the selector drawable that expandConfig replaces with a solid color
                // while the entry is expanded.
                moduleMenuContainer.background = context.drawable(R.drawable.item_module_selector)
            }
        }
    }
}
