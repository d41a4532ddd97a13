package br.com.telridex.network.parameter

import android.content.Context

/**
 * Parâmetros da lista de clientes.
 */
object ClientListParams {

    /**
     * O valor de "filtro" da lista de clientes a partir do texto buscado, ou null quando não há busca.
     */
    fun factoryClientFilter(query: String?, context: Context): String? =
        query?.trim()?.takeIf { it.isNotEmpty() }
}
