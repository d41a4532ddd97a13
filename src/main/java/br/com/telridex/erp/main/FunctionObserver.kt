/*
 * Adapts a plain function into a LiveData Observer that forwards each change.
 */
package br.com.telridex.erp.main

import androidx.lifecycle.Observer

class FunctionObserver(private val function: (t: Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        function(t)
    }
}
