package br.com.telridex.network.parameter

import com.google.gson.annotations.SerializedName

/**
 * Corpo da requisição de recuperação de senha.
 */
data class ForgotPasswordParameters(
    @SerializedName("email") val email: String,
    @SerializedName("no_layout") val noLayout: Boolean,
    @SerializedName("cliente_id") val clienteId: Int?,
    @SerializedName("gestor_id") val gestorId: Int?
)
