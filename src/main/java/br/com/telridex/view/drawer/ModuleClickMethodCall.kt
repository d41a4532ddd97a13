/*
 * Invokes the reflected method on the drawer's context with the clicked Module as its only
 * argument.
 */
package br.com.telridex.view.drawer

import br.com.telridex.domain.Module
import java.lang.reflect.Method

class ModuleClickMethodCall(private val method : Method, private val drawer : MainNavigationDrawer) : (Module) -> Unit{
    override fun invoke(module: Module) {
        method.invoke(drawer.context, module)
    }
}
