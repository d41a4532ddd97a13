/*
 * Expandable extension for the navigation list that keeps at most one group open, and before
 * expanding a group it may scroll the RecyclerView so that group sits near the top.
 */
package br.com.telridex.view.drawer.extension

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.expandable.ExpandableExtension
import com.mikepenz.fastadapter.items.AbstractItem

class MainNavExpandableExtension(private val mRecycler: RecyclerView) : ExpandableExtension<AbstractItem<*, *>>() {

    init {
        withOnlyOneExpandedItem(true)
    }

    override fun expand(position: Int, notifyItemChanged: Boolean) {

        (mRecycler.layoutManager as? LinearLayoutManager)?.run {

            val firstExpandedItemIndex = expandedItems.firstOrNull()

            // Scrolls when nothing is expanded yet, when the target is above the expanded group,
            // or when it is the last or last fully visible row, so its children open into view.
            // The offset is 100 pixels from the top, and the scroll only runs with a
            // LinearLayoutManager.
            if(
                firstExpandedItemIndex == null ||
                position < firstExpandedItemIndex ||
                findLastVisibleItemPosition() == position ||
                findLastCompletelyVisibleItemPosition() == position
            ) {
                scrollToPositionWithOffset(position, 100)
            }
        }

        super.expand(position, notifyItemChanged)
    }

}
