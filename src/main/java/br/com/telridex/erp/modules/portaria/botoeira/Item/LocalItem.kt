/*
 * Shows one Local as an expandable header row whose child rows are LeitorItem wrappers built from
 * local.leitores. The click listener and the holder's bind and unbind all go through
 * configViewExpanded, which styles the row for its state. Expanded means a blue background, white
 * text and the indicator rotated 90 degrees. Collapsed means a grayLighter background, blue text
 * and 0 degrees.
 */
package br.com.telridex.erp.modules.portaria.botoeira.Item

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import br.com.telridex.R
import br.com.telridex.domain.portaria.botoeira.Local
import br.com.telridex.extensions.color

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem
import com.mikepenz.fastadapter.listeners.OnClickListener

class LocalItem(
        val local: Local
): AbstractExpandableItem<LocalItem, LocalItem.ViewHolder, LeitorItem>() {

    private val expandRotation: Float = 90f

    private var collapseRotation: Float = 0f

    override fun getIdentifier(): Long {
        return local.id
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    /**
     * Builds new LeitorItem wrappers on every call instead of caching them, so a local with 3
     * leitores yields 3 fresh items each time.
     */
    override fun getSubItems(): MutableList<LeitorItem> {
        return local.leitores.asSequence().map { LeitorItem(it) }.toMutableList()
    }

    override fun getOnItemClickListener(): OnClickListener<LocalItem> = object : OnClickListener<LocalItem> {
        override fun onClick(
                view: View?,
                adapter: IAdapter<LocalItem>,
                item: LocalItem,
                position: Int
        ): Boolean {
            // Restyles from the item's current isExpanded value and needs a non-null view because
            // of the !! on view.
            configViewExpanded(view!!, isExpanded)
            return true
        }
    }

    private fun configViewExpanded(v: View, isExpanded: Boolean) {
        // Picks a Triple of rotation, text color and background color for the state; the text
        // color also tints the indicator icon.
        val (rotation, textColor, backgroundColor) = if (isExpanded) {
            Triple(expandRotation, v.context.color(R.color.white), v.context.color(R.color.blue))
        } else {
            Triple(collapseRotation, v.context.color(R.color.blue), v.context.color(R.color.grayLighter))
        }

        v.apply {
            setBackgroundColor(backgroundColor)
            findViewById<TextView>(R.id.botoeiraLocalNome).setTextColor(textColor)
            findViewById<ImageView>(R.id.botoeiraLocalIndicator).rotation = rotation
            findViewById<ImageView>(R.id.botoeiraLocalIndicator).setColorFilter(textColor)
        }
    }

    override fun getType(): Int = R.id.botoeira_local_container

    override fun getLayoutRes(): Int = R.layout.item_botoeira_local

    class ViewHolder(view: View): FastAdapter.ViewHolder<LocalItem>(view) {

        override fun bindView(item: LocalItem, payloads: MutableList<Any>) = with(itemView) {
            findViewById<TextView>(R.id.botoeiraLocalNome).text = item.local.nome
            // Applies the item's current expanded state, so a row rebound while expanded keeps the
            // expanded look.
            item.configViewExpanded(this@ViewHolder.itemView, item.isExpanded)
        }

        override fun unbindView(item: LocalItem) {
            itemView.findViewById<TextView>(R.id.botoeiraLocalNome).text = null
            // Resets to the collapsed styling so a recycled view does not carry the expanded look
            // to another item.
            item.configViewExpanded(this@ViewHolder.itemView, false)
        }
    }
}
