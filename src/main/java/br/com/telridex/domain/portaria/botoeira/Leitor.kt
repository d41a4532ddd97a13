/*
 * A reader belonging to a Local, tied to its equipment through equipamento_id.
 */
package br.com.telridex.domain.portaria.botoeira

import com.google.gson.annotations.SerializedName

data class Leitor(
    val id: Long,
    val nome: String,
    val porta: Int? = null,
    val receptor: String? = null,
    @SerializedName("equipamento_id") val equipamentoId:  Long
)
