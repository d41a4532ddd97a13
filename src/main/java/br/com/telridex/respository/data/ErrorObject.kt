/*
 * Holds an error's message, numeric code, cancel flag and optional retry callback.
 */
package br.com.telridex.respository.data

data class ErrorObject(
    val message: String,
    val code: Int = -15,
    val isCanceled: Boolean = false,
    val tryAgainBlock: (() -> Unit)? = null
)
