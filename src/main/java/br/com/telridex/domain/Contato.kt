/*
 * Contact form payload whose fields Gson maps to the keys nome, email, ddd, telefone and mensagem;
 * each defaults to empty.
 */
package br.com.telridex.domain

import com.google.gson.annotations.SerializedName

class Contato(
    @SerializedName("nome") var nome: String = "",
    @SerializedName("email") var email: String = "",
    @SerializedName("ddd") var ddd: String = "",
    @SerializedName("telefone") var telefone: String = "",
    @SerializedName("mensagem") var mensagem: String = ""
)
