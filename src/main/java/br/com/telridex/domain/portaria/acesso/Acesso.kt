/*
 * Describes one access credential as deserialized by Gson, with snake_case JSON keys mapped
 * through SerializedName; subclasses fix the tipo and icone values.
 */
package br.com.telridex.domain.portaria.acesso

import com.google.gson.annotations.SerializedName

/**
 * Left open so QRCode can extend it; inicio and fim stay as raw date strings.
 */
open class Acesso(
    val id: Long,
    val fim: String?,
    val tipo: String,
    val icone: String,
    val codigo: String? = null,
    @SerializedName("pessoa_id")
    val pessoaId: Long,
    @SerializedName("unidade_id")
    val unidadeId: Long? = null,
    @SerializedName("veiculo_id")
    val veiculoId: Long? = null,
    @SerializedName("pessoa_nome")
    val pessoaNome: String? = null,
    val inicio: String,
    val creditos: Int? = null,
    @SerializedName("qrcode_img")
    val qrcodeImg: String? = null,
    @SerializedName("qrcode_link")
    val qrcodeLink: String? = null,
    @SerializedName("creditos_usados")
    val creditosUsados: Int? = null
)
