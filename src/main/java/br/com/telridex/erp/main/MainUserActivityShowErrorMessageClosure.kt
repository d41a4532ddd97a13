package br.com.telridex.erp.main

internal class MainUserActivityShowErrorMessageClosure(private val tryAgainBlock: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        tryAgainBlock?.invoke()
    }
}
