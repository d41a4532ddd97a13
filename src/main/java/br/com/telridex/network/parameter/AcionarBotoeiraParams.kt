package br.com.telridex.network.parameter

/**
 * Parâmetros do acionamento de uma botoeira (leitor), comum ou de pânico.
 */
data class AcionarBotoeiraParams(
    val leitorId: Long?,
    val panico: Boolean?,
    val unidadeId: Long?,
    val mensagem: String?,
    val equipamentoId: Long?
)
