/*
 * Builds a navigation drawer as a FrameLayout that hosts a FastAdapter list with a header section
 * (user profile and selected client), a modules section and, when a shared preference flag allows
 * it, a footer. Click, long-click, refresh, logout, edit-profile and client-selection callbacks
 * come either from Activity methods named in XML attributes, which init resolves by reflection, or
 * from the fluent setters, which replace them. Once attached, the view connects an
 * ActionBarDrawerToggle to the toolbar, applies window insets and sets its own width. Menu updates
 * and module selection run as coroutines on the main dispatcher, and each new call cancels the
 * previous job of its kind. For selection, the item search runs on the IO dispatcher, and the
 * match is then highlighted together with its parent group.
 */
package br.com.telridex.view.drawer

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.telridex.R
import br.com.telridex.domain.Client
import br.com.telridex.domain.Module
import br.com.telridex.domain.User
import br.com.telridex.view.drawer.extension.MainNavExpandableExtension
import br.com.telridex.view.drawer.item.ClientSelectedItem
import br.com.telridex.view.drawer.item.FooterItem
import br.com.telridex.view.drawer.item.HeaderUserProfileItem
import br.com.telridex.view.drawer.item.IModuleItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.mikepenz.fastadapter.expandable.ExpandableExtension
import com.mikepenz.fastadapter.expandable.items.AbstractExpandableItem
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.select.SelectExtension
import com.mikepenz.fastadapter_extensions.items.ProgressItem
import java.lang.reflect.Method
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MainNavigationDrawer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CoroutineScope {

    /**
     * Parent of every coroutine launched through this scope; coroutineContext adds the main
     * dispatcher, so launched blocks run on the UI thread.
     */
    private val supervisorJob: Job by lazy(SupervisorJobInitializer)
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + supervisorJob

    // dinâmica
    var currentUser: User? = null
        set(value) {
            // Equal users are ignored; otherwise the header item gets the user, and only its
            // adapter position is redrawn.
            if (value == field) return
            field = value
            mHeaderUserProfile.currentUser = value
            mAdapter.notifyAdapterItemChanged(mAdapter.getPosition(mHeaderUserProfile))
        }

    var clientSelected: Client? = null
        set(value) {
            // A client counts as changed only when id, name or logo differ. A new instance that
            // matches on all three is not stored, and null replacing null is no change.
            if (value?.id != field?.id || value?.name != field?.name || value?.logo != field?.logo) {
                field = value
                mClientSelected.client = value
                mAdapter.notifyAdapterItemChanged(mAdapter.getPosition(mClientSelected))
            }
        }

    /**
     * Created on each attach by addDrawerToggle. It stays uninitialized when the context is not an
     * Activity, the toolbar is missing or the parent is not a DrawerLayout.
     */
    lateinit var myMainDrawer: ActionBarDrawerToggle

    /**
     * Toolbar resource id read from the first styleable attribute; 0 when the attribute is absent.
     */
    private var mToolbarID: Int = 0
    internal var mModuleList: List<Module> = emptyList()
    private var mUpdateMenuJob: Job? = null
    private var mSelectModuleJob: Job? = null

    // listener
    private var _onRefreshRef: Method? = null
        /**
         * Assigning a reflected Activity method also replaces the matching callback with a wrapper
         * built from that method and this view; assigning null clears the callback.
         */
        private set(value) {
            field = value
            mOnRefresh = value?.let { RefreshMethodCall(it, this) }
        }
    /**
     * Declared above the init block: property initializers and init run in source order, so these
     * nulls are set before init assigns the reflected handlers and cannot overwrite them.
     */
    internal var mOnRefresh: (() -> Unit)? = null
    internal var mOnLogoutClick: (() -> Unit)? = null
    internal var mOnEditProfileClick: (() -> Unit)? = null

    private var _onModuleClickRef: Method? = null
        private set(value) {
            field = value
            mOnModuleClick = value?.let { ModuleClickMethodCall(it, this) }
        }
    private var mOnModuleClick: ((module: Module) -> Unit)? = null

    private var _onModuleLongClickRef: Method? = null
        private set(value) {
            field = value
            mOnModuleLongClick = value?.let { ModuleLongClickMethodCall(it, this) }
        }
    internal var mOnModuleLongClick: ((module: Module) -> Unit)? = null

    private var _onLogoutClickRef: Method? = null
        private set(value) {
            field = value
            mOnLogoutClick = value?.let { LogoutClickMethodCall(it, this) }
        }

    private var _onEditProfileClickRef: Method? = null
        private set(value) {
            field = value
            mOnEditProfileClick = value?.let { EditProfileClickMethodCall(it, this) }
        }

    private var _onSelectClientClickRef: Method? = null
        private set(value) {
            field = value
            mOnSelectClientClick = value?.let { SelectClientClickMethodCall(it, this) }
        }

    /**
     * Only non-null arguments replace a callback; null keeps what was set before, including
     * handlers bound from XML. Returns this for chaining.
     */
    fun setOnClickListener(
        onModuleClick: ((Module) -> Unit)? = null,
        onLogoutClick: (() -> Unit)? = null,
        onEditProfileClick: (() -> Unit)? = null,
        onSelectClientClick: (() -> Unit)? = null
    ): MainNavigationDrawer {
        onModuleClick?.let { mOnModuleClick = it }
        onLogoutClick?.let { mOnLogoutClick = it }
        onEditProfileClick?.let { mOnEditProfileClick = it }
        onSelectClientClick?.let { mOnSelectClientClick = it }
        return this
    }

    /**
     * Must also stay above init, for the same source-order reason as the other callbacks.
     */
    internal var mOnSelectClientClick: (() -> Unit)? = null

    /**
     * Unlike setOnClickListener, this assigns even null, so calling it with no argument removes
     * the long-click callback.
     */
    fun setOnModuleLongClick(onModuleLongClick: ((Module) -> Unit)? = null): MainNavigationDrawer{
        mOnModuleLongClick = onModuleLongClick
        return this
    }

    /**
     * Replaces any refresh handler bound from XML.
     */
    fun setOnRefresh(listener: () -> Unit): MainNavigationDrawer {
        mOnRefresh = listener
        return this
    }

    // create view
    private val mHeaderAdapter = ItemAdapter<AbstractItem<*, *>>()
    /**
     * Attached to mAdapter only in setup's delayed callback, and only when the preference flag is
     * true.
     */
    private val mFooterAdapter = ItemAdapter<AbstractItem<*, *>>()
    /**
     * Holds the module items, or a single ProgressItem while showProgress shows a placeholder for
     * an empty menu.
     */
    internal val mModulesAdapter = ItemAdapter<AbstractItem<*, *>>()

    /**
     * Sections sit in a fixed order: header at index 0, modules at 1 and footer at 2 once added,
     * so header items come first in global positions. Selection is on and deselection is off, so
     * clicking a selected item again leaves it selected.
     */
    private val mAdapter: FastAdapter<AbstractItem<*, *>> = FastItemAdapter<AbstractItem<*, *>>().apply {
        withSelectable(true)
        withAllowDeselection(false)

        // Returns true to mark clicks on module and client items as handled; any other item
        // returns false. Module clicks also close the drawer.
        withOnClickListener { _, _, item, _ ->
            return@withOnClickListener when (item) {
                is IModuleItem -> {
                    onModuleClickedHandle(item)
                    true
                }
                is ClientSelectedItem -> {
                    mOnSelectClientClick?.invoke()
                    true
                }
                else -> false
            }
        }

        withOnLongClickListener { _, _, item, _ ->
            return@withOnLongClickListener when (item) {
                is IModuleItem -> {
                    mOnModuleLongClick?.invoke(item.module)
                    true
                }
                else -> false
            }
        }

        addAdapter(0, mHeaderAdapter)
        addAdapter(1, mModulesAdapter)
    }

    internal val mRecycler by lazy {
        RecyclerView(context).apply {
            // Children and padding are not clipped, so item drawing may extend past the list's
            // bounds.
            clipChildren = false
            clipToPadding = false
            adapter = mAdapter
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }

    private val mSwipeRefresh: SwipeRefreshLayout by lazy(SwipeRefreshInitializer(this, context))

    private val mHeaderUserProfile: HeaderUserProfileItem by lazy(HeaderUserProfileInitializer(this))

    /**
     * First SelectExtension registered on mAdapter, or null. When it is null, selecting and
     * deselecting modules does nothing.
     */
    private val mSelectExtension by lazy {
        mAdapter.extensions.filterIsInstance<SelectExtension<*>>().firstOrNull()
    }

    /**
     * Built with the client known at first access; later changes reach it through the
     * clientSelected setter.
     */
    private val mClientSelected by lazy { ClientSelectedItem(clientSelected) }
    private val mFooterItem: FooterItem by lazy(FooterItemInitializer(context))

    companion object {
        // Bundle keys: the parent's state is nested under STATE_SUPER, and the selected module is
        // stored under STATE_MODULE_SELECTED.
        private const val STATE_SUPER = "nav_super"
        private const val STATE_MODULE_SELECTED = "nav_module_selected"
    }

    init {
        // TypedArray indices are positions in the R.styleable.MainNavigationDrawer array, so they
        // must match its attribute order.
        with(context.obtainStyledAttributes(attrs, R.styleable.MainNavigationDrawer, 0, 0)) {
            try {
                mToolbarID = getResourceId(0, 0)

                // métodos da Activity referenciados pelos atributos do XML
                val contextClass = context::class.java
                // Module click and long-click names use a separate lookup from the other handlers;
                // a name that matches no method leaves its callback null.
                val getMethod: (name: String) -> Method? = ContextMethodLookup(contextClass)
                val getMethodModule: (name: String) -> Method? =
                    ContextModuleMethodLookup(contextClass)

                // getNonResourceString yields null for a missing attribute or a resource
                // reference, and then no lookup runs.
                _onRefreshRef = getNonResourceString(5)?.let(getMethod)
                _onLogoutClickRef = getNonResourceString(2)?.let(getMethod)
                _onEditProfileClickRef = getNonResourceString(1)?.let(getMethod)
                _onSelectClientClickRef = getNonResourceString(6)?.let(getMethod)
                _onModuleClickRef = getNonResourceString(3)?.let(getMethodModule)
                _onModuleLongClickRef = getNonResourceString(4)?.let(getMethodModule)
            } finally {
                // Recycled in finally, so the TypedArray is released even if a lookup throws.
                recycle()
            }
        }

        // Runs after all property initializers, because it uses the adapters and lazy views
        // declared above.
        setup()
    }

    private fun isLoading(): Boolean {
        // Loading means the swipe spinner is on or the module section holds a ProgressItem;
        // showProgress and hideProgress use this check so they never act twice.
        return mSwipeRefresh.isRefreshing || mModulesAdapter.itemList.items.any { it is ProgressItem }
    }

    /**
     * The toggle, the insets and the width need the parent DrawerLayout, the Activity's toolbar
     * and layout params, which exist only once the view is attached; each attach rebuilds the
     * toggle.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addDrawerToggle()
        applyWindowInsets()
        measureDrawerWidth()
    }

    /**
     * Wraps the parent state in a Bundle; the selected module is written only when one is set. The
     * framework saves state only for views that have an id.
     */
    override fun onSaveInstanceState(): Bundle {
        return Bundle().also { bundle ->
            bundle.putParcelable(STATE_SUPER, super.onSaveInstanceState())
            mModuleSelected?.let {
                bundle.putParcelable(STATE_MODULE_SELECTED, it)
            }
        }
    }

    @Suppress("UsePropertyAccessSyntax")
    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only the stored ModuleInfo is restored here, and no item is highlighted. A state that is
        // not a Bundle goes straight to the parent.
        if (state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable(STATE_SUPER))
            mModuleSelected = state.getParcelable(STATE_MODULE_SELECTED)
            return
        }
        super.onRestoreInstanceState(state)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Rotation changes which display side is horizontal, so the width is computed again.
        measureDrawerWidth()
    }

    private fun setup() {
        addView(mSwipeRefresh)

        mAdapter.addExtension(MainNavExpandableExtension(mRecycler))

        // Fixed header order: user profile at 0, selected client at 1.
        mHeaderAdapter.add(0, mHeaderUserProfile).add(1, mClientSelected)

        // After a 4000 ms delay, the footer section is added at index 2 with its one item, but
        // only if the boolean preference is true. A missing preference reads as false, and no
        // footer appears.
        Handler(Looper.getMainLooper()).postDelayed({

            val mSharedPref: SharedPreferences = context.getSharedPreferences(
                "supportConfig", Context.MODE_PRIVATE
            )
            if(mSharedPref.getBoolean("showWhatsapp", false)) {
                mAdapter.addAdapter(2, mFooterAdapter)
                mFooterAdapter.add(mFooterItem)
            }
        }, 4000)
    }

    /**
     * Width is the smaller of the maximum drawer width and the screen's shorter side minus the
     * margin, so it is the same in both orientations. For example, a 1080x1920 display with a 168
     * px margin and a 960 px maximum gives min(960, 1080 - 168) = 912 px.
     */
    private fun measureDrawerWidth() {
        val maxWidth = context.resources.getDimension(R.dimen.material_design_nav_drawer_maxWidth)
        val margin = context.resources.getDimension(R.dimen.material_design_appBar_minHeight)
        val size = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)
        val actualSize = min(size.x, size.y) - margin

        // layoutParams is null before the view has a parent, and then nothing is set.
        layoutParams?.width = min(maxWidth, actualSize).toInt()
    }

    private fun addDrawerToggle() {
        val activity = context as? Activity ?: return
        val mToolbar = activity.findViewById<Toolbar>(mToolbarID) ?: return
        val mDrawerLayout = parent as? DrawerLayout ?: return
        // Removes the previous toggle's listener first, so repeated attaches do not leave several
        // toggles listening to the drawer.
        if (this::myMainDrawer.isInitialized) mDrawerLayout.removeDrawerListener(myMainDrawer)

        myMainDrawer = ActionBarDrawerToggle(
            activity,
            mDrawerLayout,
            mToolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ).apply {
            // Used in place of the drawer icon only while the toggle's drawer indicator is
            // disabled.
            setHomeAsUpIndicator(R.drawable.ic_baseline_home)

            setToolbarNavigationClickListener(
                ToolbarNavigationClickListener(this, mDrawerLayout, activity, this@MainNavigationDrawer)
            )

            // As a drawer listener, the toggle follows slide events; syncState then matches the
            // icon to the drawer's current open or closed state.
            mDrawerLayout.addDrawerListener(this)
            syncState()
        }
    }

    private fun applyWindowInsets() {
        // Runs only when the toolbar fits system windows; otherwise no insets listener is set.
        val toolbar = (context as? Activity)?.findViewById<Toolbar>(mToolbarID)?.takeIf {
            it.fitsSystemWindows
        } ?: return

        // The toolbar takes the top inset as padding, and this drawer takes both the top and
        // bottom insets. Returning consumed insets stops the toolbar's children from applying them
        // again.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { v, insets ->
            v.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            setPadding(0, insets.systemWindowInsetTop, 0, insets.systemWindowInsetBottom)
            return@setOnApplyWindowInsetsListener insets.consumeSystemWindowInsets()
        }
    }

    fun showProgress() {
        // Does nothing while already loading. When modules are shown, the spinner signals loading;
        // for an empty menu, a disabled ProgressItem is added instead.
        takeIf { !isLoading() }?.also {
            if (it.mModulesAdapter.adapterItemCount != 0) {
                it.mSwipeRefresh.isRefreshing = true
            } else {
                it.mModulesAdapter.add(ProgressItem().withEnabled(false))
            }
        }
    }

    fun hideProgress() {
        takeIf { it.isLoading() }?.also {
            // Loading without the spinner means a ProgressItem is present, so the module section
            // is cleared to remove it, along with every other item in that section.
            if (!it.mSwipeRefresh.isRefreshing) {
                it.mModulesAdapter.clear()
            }

            it.mSwipeRefresh.isRefreshing = false
        }
    }

    /**
     * All three act only when the parent is a DrawerLayout and target the start edge; otherwise
     * isDrawerOpen returns false and the others return null.
     */
    fun isDrawerOpen() =  (parent as? DrawerLayout)?.isDrawerOpen(GravityCompat.START) ?: false

    fun openDrawer() =  (parent as? DrawerLayout)?.openDrawer(GravityCompat.START)

    fun closeDrawer() =  (parent as? DrawerLayout)?.closeDrawer(GravityCompat.START)

    private fun onModuleClickedHandle(moduleItem: IModuleItem): Boolean{
        // The callback runs first, then the drawer closes even when no callback is set.
        mOnModuleClick?.invoke(moduleItem.module)

        closeDrawer()
        return true
    }

    fun updateMenu(modules: List<Module>){
        // The pending update is cancelled even when the new list equals mModuleList; in that case
        // no job replaces it and mUpdateMenuJob becomes null. List equality compares elements in
        // order, so a fresh list of equal modules counts as unchanged.
        mUpdateMenuJob?.cancel()

        mUpdateMenuJob = when (modules) {
            mModuleList -> null
            else -> modules
        }?.let {
            launch(block = UpdateMenuTask(it, this))
        }
    }

    @Parcelize
    data class ModuleInfo(val key: String?, val urlController: String) : Parcelable

    internal var mModuleSelected: ModuleInfo? = null
    fun selectModule(key: String?, urlController: String) {
        // Cancelling first means only the latest call can apply a highlight.
        mSelectModuleJob?.cancel()

        mSelectModuleJob = launch {
            // Set when the coroutine starts, not when selectModule returns. With an empty module
            // list, the info is kept and nothing is highlighted.
            mModuleSelected = ModuleInfo(key, urlController)

            if (mModuleList.isEmpty()) {
                return@launch
            }

            // A found item is highlighted; a null result drops the stored selection and deselects
            // every item.
            mModuleSelected?.let {
                getModuleItemToSelect(it)
            }?.await()?.also {
                setHighlightSelectInItem(it)
            } ?: let {
                mModuleSelected = null
                mSelectExtension?.deselect()
            }
        }
    }

    private fun getModuleItemToSelect(info: ModuleInfo): Deferred<AbstractExpandableItem<*, *, *>?> {
        // Runs in the view's own scope on Dispatchers.IO; selectModule treats a null result as no
        // match.
        return async(Dispatchers.IO, block = ModuleItemToSelectSearch(this, info))
    }

    @Suppress("UNCHECKED_CAST")
    private fun setHighlightSelectInItem(item: AbstractExpandableItem<*, *, *>) {
        if (item.isSelected) return // Se já foi item selecionado
        mSelectExtension?.also {
            val mExpandableExtension = lazy {
                mAdapter.extensions.filterIsInstance<ExpandableExtension<AbstractExpandableItem<*, *, *>>>().firstOrNull()
            }

            // When the item's parent group is collapsed, the group is expanded. The parent is
            // returned either way, so it is selected below.
            val itemExpandable: AbstractExpandableItem<*, *, *>? = (
                    item.parent as? AbstractExpandableItem<*, *, *>
                    )?.also {
                    mExpandableExtension.value?.also { expandableExtension ->
                        (if (!it.isExpanded) it else null)?.also {
                            val itemPosition = mAdapter.getPosition(it)

                            expandableExtension.expand(itemPosition)

                            // Read after expanding, so positions include the newly shown children;
                            // only the first other expanded group is collapsed.
                            val itemCollapse = expandableExtension.expandedItems.firstOrNull { it != itemPosition }

                            if (itemCollapse != null) {
                                expandableExtension.collapse(itemCollapse)
                            }
                        }
                    }
                }

            // Positions are read after the expand and collapse, because both shift adapter
            // positions; getPosition gives -1 for an absent item. The old selection is cleared,
            // the item and its group are selected, and the list scrolls to the first valid
            // position.
            listOfNotNull(
                mAdapter.getPosition(item),
                itemExpandable?.let { mAdapter.getPosition(it) }
            ).also { list ->
                it.deselect()
                it.select(list)

                list.firstOrNull { it != -1 }?.also { mRecycler.smoothScrollToPosition(it) }
            }
        }
    }
}
