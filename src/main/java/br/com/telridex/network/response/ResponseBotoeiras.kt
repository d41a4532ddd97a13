/*
 * Lists locais and the user's own units, plus a flag to mark the first unit; every field has a
 * default, so building it without arguments gives empty lists and false.
 */
package br.com.telridex.network.response

import br.com.telridex.domain.portaria.botoeira.Local
import br.com.telridex.domain.portaria.botoeira.Unidade

import com.google.gson.annotations.SerializedName

data class ResponseBotoeiras(
    val locais: List<Local> = emptyList(),
    @SerializedName("minhas_unidades")
    val minhasUnidades: List<Unidade> = emptyList(),
    @SerializedName("marcar_primeira_unidade")
    val isMarcarPrimeiraUnidade: Boolean = false
)
