package br.com.telridex.network.parameter

import br.com.telridex.domain.Device
import br.com.telridex.domain.User
import com.google.gson.annotations.SerializedName

/**
 * Corpo das requisições de autenticação (senha, Google ou Facebook).
 */
data class AuthParameters(
    @SerializedName("device_info") val deviceInfo: Device,
    @SerializedName("user") var user: User? = null,
    @SerializedName("access_token") var accessToken: String? = null
)
