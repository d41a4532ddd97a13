/*
 * Holds the list of error message strings that ErrorResponse wraps.
 */
package br.com.telridex.network.response

data class ErrorMessages(
    val messages: List<String>
)
