/*
 * Bundles the menu response: user, theme, menu modules, client, first-access data and support
 * settings. Every field defaults to null, so any part may be missing, and callers must check each
 * one before use.
 */
package br.com.telridex.network.response

import br.com.telridex.domain.Client
import br.com.telridex.domain.FirstAccess
import br.com.telridex.domain.Module
import br.com.telridex.domain.SupportConfig
import br.com.telridex.domain.User

import com.google.gson.annotations.SerializedName

data class ResponseMenu(
        @SerializedName("user")
        val user: User? = null,

        @SerializedName("theme")
        val theme: Client.Configuration.Theme? = null,

        @SerializedName("menu")
        val menu: List<Module>? = null,

        @SerializedName("cliente")
        val client: Client? = null,

        @SerializedName("first_access")
        val firstAccess: FirstAccess? = null,

        @SerializedName("support_config")
        val supportConfig: SupportConfig? = null
)
