/*
 * Looks up a public no-argument method by name, throwing NoSuchMethodException when absent.
 */
package br.com.telridex.view.drawer

import java.lang.reflect.Method

class ContextMethodLookup(private val clazz : Class<*>) : (String) -> Method{
    override fun invoke(prop: String): Method {
        return clazz.getMethod(prop)
    }
}
