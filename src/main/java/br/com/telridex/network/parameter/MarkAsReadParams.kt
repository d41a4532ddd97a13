package br.com.telridex.network.parameter

import com.google.gson.annotations.SerializedName

/**
 * Corpo da requisição que marca as notificações como lidas.
 */
class MarkAsReadParams(@SerializedName("ids") val ids: Array<String>)
