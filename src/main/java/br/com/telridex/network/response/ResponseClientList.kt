/*
 * Wraps a paginated ResponseList of Client objects under the list key.
 */
package br.com.telridex.network.response

import br.com.telridex.domain.Client

data class ResponseClientList(
    val list: ResponseList<Client>
)
