/*
 * Shows one Leitor as a child row under a LocalItem in a FastAdapter expandable list: binding
 * writes the leitor's nome into the name TextView, and unbinding clears that text and sets the
 * progress bar invisible so a reused view starts blank.
 */
package br.com.telridex.erp.modules.portaria.botoeira.Item

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import br.com.telridex.R
import br.com.telridex.domain.portaria.botoeira.Leitor

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem

class LeitorItem(
        val leitor: Leitor
) : AbstractExpandableItem<LocalItem, LeitorItem.ViewHolder, LeitorItem>() {

    /**
     * Holds only the most recently created holder, because each getViewHolder call overwrites it.
     */
    private var holderRef: ViewHolder? = null

    override fun getViewHolder(v: View): ViewHolder  {
        holderRef = ViewHolder(v)
        return holderRef!!
    }

    /**
     * This type id keeps leitor rows apart from local rows in the shared adapter.
     */
    override fun getType(): Int = R.id.botoeira_leitor_container

    override fun getLayoutRes(): Int = R.layout.item_botoeira_leitor

    class ViewHolder(view: View) : FastAdapter.ViewHolder<LeitorItem>(view) {

        override fun unbindView(item: LeitorItem) {
            itemView.findViewById<TextView>(R.id.botoeiraLeitorNome).text = null
            itemView.findViewById<ProgressBar>(R.id.botoeiraLeitorProgress).visibility = View.INVISIBLE
        }

        override fun bindView(item: LeitorItem, payloads: MutableList<Any>) {
            itemView.findViewById<TextView>(R.id.botoeiraLeitorNome).text = item.leitor.nome
        }
    }
}
