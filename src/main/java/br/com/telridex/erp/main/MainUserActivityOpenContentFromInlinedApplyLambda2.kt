package br.com.telridex.erp.main

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import br.com.isyndic.R
import br.com.telridex.analytics.Analytics
import br.com.telridex.erp.modules.manager.BaseModuleFragment
import br.com.telridex.util.SCUrlUtil
import kotlin.reflect.KProperty

// Builds the deferred action that adds the module fragment and logs its opening
internal class MainUserActivityOpenContentFromInlinedApplyLambda2(
    private val thisApply: FragmentManager,
    private val newFrag: Lazy<BaseModuleFragment>,
    private val newFragMetadata: KProperty<*>?,
    private val activity: MainUserActivity,
    private val key: String?,
    private val urlFormatted: String?,
    private val erpComponents: SCUrlUtil.ErpPathComponents
) : () -> () -> Unit {
    override fun invoke(): () -> Unit {
        return object : () -> Unit {
            override fun invoke() {
                thisApply.beginTransaction().apply {
                    add(
                        R.id.main_user_container,
                        newFrag.value,
                        erpComponents.controllerPath
                    )

                    setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    addToBackStack(erpComponents.controllerPath)
                    commitAllowingStateLoss()
                }

                Analytics.getInstance(activity).logEventModuleOpened {
                    key = this@MainUserActivityOpenContentFromInlinedApplyLambda2.key ?: "deep_link-or-unknow"
                    url = erpComponents.controllerPath
                    className = newFrag.value::class.java.simpleName
                }
            }
        }
    }
}
