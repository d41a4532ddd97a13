/*
 * Contract for drawer items that carry a Module.
 */
package br.com.telridex.view.drawer.item

import br.com.telridex.domain.Module

interface IModuleItem {
    val module: Module
}
