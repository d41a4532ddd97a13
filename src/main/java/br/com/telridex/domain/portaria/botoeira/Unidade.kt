/*
 * A named unit whose flag is read from the a_venda JSON key.
 */
package br.com.telridex.domain.portaria.botoeira

import com.google.gson.annotations.SerializedName

data class Unidade(
    val id: Long,
    val nome: String,
    @SerializedName("a_venda") val aVenda: Boolean
)
