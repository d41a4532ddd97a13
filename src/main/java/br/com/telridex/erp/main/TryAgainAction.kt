/*
 * Runs the optional retry block when invoked; a null block does nothing.
 */
package br.com.telridex.erp.main

internal class TryAgainAction(private val tryAgainBlock: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        tryAgainBlock?.invoke()
    }
}
