/*
 * Holds one generic page of items with its pagination data; both are nullable and may be absent.
 */
package br.com.telridex.network.response

import br.com.telridex.domain.Pagination

data class ResponseList<T>(
        val items: List<T>?,
        val pagination: Pagination?
)
