/*
 * Shows paired titles and explanations from two string-array resources as ViewPager pages, with
 * one extra page at each end so swiping can wrap around. The list is built lazily on first use.
 * getCount reports the real size plus two, and instantiateItem inflates a page and fills it
 * through pageSetup, which turns the pager position into a list index.
 */
package br.com.telridex.home.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import br.com.telridex.R

class ModuleDescriptionLoopingPagerAdapter(context: Context) : PagerAdapter() {

    /**
     * Titles and explanations are paired by index. Arrays of unequal length make the first access
     * throw, so both arrays must always change together.
     */
    private val mModuleDescriptionList: List<ModuleDescription> by lazy {
        val titles = context.resources.getStringArray(R.array.module_description_titles)
        val descriptions = context.resources.getStringArray(R.array.module_description_explanations)
        if (titles.size != descriptions.size)
            throw Exception("Quantidade de titulos e de explicações dos modulos está diferente.")

        val moduleDescriptionList = mutableListOf<ModuleDescription>()

        for (index in titles.indices) {
            val title = titles[index]
            val description = descriptions[index]
            moduleDescriptionList.add(ModuleDescription(title, description))
        }

        moduleDescriptionList
    }

    /**
     * This is the number of distinct items, without the two padding pages.
     */
    fun getRealCount() = mModuleDescriptionList.size

    /**
     * This works because instantiateItem returns the inflated view itself as the page key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = obj == view

    // Two extra pages (one at each end) let the pager wrap around
    override fun getCount() =
        if (mModuleDescriptionList.size == 0) 0 else mModuleDescriptionList.size + 2

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater =
            container.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The view is not attached here because addView below attaches it.
        val view = inflater.inflate(R.layout.page_module_description, container, false)
        pageSetup(view, position)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    private fun pageSetup(view: View, position: Int) {
        val realPosition = mapPagerPositionToModelPosition(position)
        val moduleDescription = mModuleDescriptionList[realPosition]

        // Safe calls mean a layout missing either id just leaves that text unset.
        view.findViewById<TextView>(R.id.tv_module_description_title)?.text = moduleDescription.title
        view.findViewById<TextView>(R.id.tv_module_description_explanation)?.text = moduleDescription.explanation
    }

    // The first pager page shows the last item and the last pager page shows the first item
    private fun mapPagerPositionToModelPosition(pagerPosition: Int): Int {
        var modelPos = pagerPosition
        // For example, with 3 items, pager positions 0 to 4 map to 2, 0, 1, 2, 0.
        modelPos = when (pagerPosition) {
            0 -> getRealCount() - 1
            getRealCount() + 1 -> 0
            else -> modelPos - 1
        }

        return modelPos
    }

    private data class ModuleDescription(
        val title: String, val explanation: String
    )
}
