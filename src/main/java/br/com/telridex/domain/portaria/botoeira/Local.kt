/*
 * A named place that groups the Leitor readers it contains.
 */
package br.com.telridex.domain.portaria.botoeira

data class Local(
    val id: Long,
    val nome: String,
    val leitores: List<Leitor>
)
