/*
 * Wraps an ErrorMessages object under the errors key of an error body.
 */
package br.com.telridex.network.response

data class ErrorResponse(
    val errors: ErrorMessages
)
