/*
 * Creates a fresh, empty FastAdapter ItemAdapter for abstract items on every call.
 */
package br.com.telridex.erp.modules.portaria.botoeira

import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem

internal object LocaisAdapterInitializer : () -> ItemAdapter<AbstractItem<*, *>> {

    override fun invoke(): ItemAdapter<AbstractItem<*, *>> = ItemAdapter()
}
