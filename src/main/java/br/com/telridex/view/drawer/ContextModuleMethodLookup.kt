/*
 * Looks up a public method by name that takes one Module argument, throwing NoSuchMethodException
 * if absent.
 */
package br.com.telridex.view.drawer

import br.com.telridex.domain.Module
import java.lang.reflect.Method

class ContextModuleMethodLookup(private val clazz : Class<*>) : (String) -> Method{
    override fun invoke(prop: String): Method {
        return clazz.getMethod(prop, Module::class.java)
    }
}
