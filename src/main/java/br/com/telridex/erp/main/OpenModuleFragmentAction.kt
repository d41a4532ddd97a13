/*
 * Wraps the opening of an ERP module screen in a two-level function. Invoking the outer function
 * only builds the action. Running that action adds the lazily created module fragment to the main
 * container, tagged and back-stacked by the controller path, and then logs the opening to
 * Analytics.
 */
package br.com.telridex.erp.main

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import br.com.telridex.R
import br.com.telridex.analytics.Analytics
import br.com.telridex.erp.modules.manager.BaseModuleFragment
import br.com.telridex.util.SCUrlUtil

// Builds the deferred action that adds the module fragment and logs its opening
internal class OpenModuleFragmentAction(
    private val fragmentManager: FragmentManager,
    private val newFrag: Lazy<BaseModuleFragment>,
    private val activity: MainUserActivity,
    private val key: String?,
    private val urlFormatted: String?,
    private val erpComponents: SCUrlUtil.ErpPathComponents
) : () -> () -> Unit {
    override fun invoke(): () -> Unit {
        return object : () -> Unit {
            override fun invoke() {
                fragmentManager.beginTransaction().apply {
                    // newFrag.value creates the fragment on first access; the analytics step below
                    // reads the same Lazy, so it names the very instance added here.
                    add(
                        R.id.main_user_container,
                        newFrag.value,
                        erpComponents.controllerPath
                    )

                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    // The controller path is both the fragment tag and the back-stack entry name,
                    // so lookups by tag and pops by name find this screen.
                    addToBackStack(erpComponents.controllerPath)
                    // Commits even after the activity state has been saved, so this transaction
                    // may be lost if that state is restored.
                    commitAllowingStateLoss()
                }

                Analytics.getInstance(activity).logEventModuleOpened {
                    // Without a menu key a fixed fallback label is logged.
                    key = this@OpenModuleFragmentAction.key ?: "deep_link-or-unknow"
                    url = erpComponents.controllerPath
                    className = newFrag.value::class.java.simpleName
                }
            }
        }
    }
}
