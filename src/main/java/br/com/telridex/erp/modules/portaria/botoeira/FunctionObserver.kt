/*
 * Generic Observer that forwards each LiveData value, which may be null, to a function.
 */
package br.com.telridex.erp.modules.portaria.botoeira

import androidx.lifecycle.Observer

class FunctionObserver<T>(private val function: (T?) -> Unit) : Observer<T> {

    override fun onChanged(t: T?) {
        function(t)
    }
}
