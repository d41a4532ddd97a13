/*
 * Holds the result of an authentication call: user, device and notifications, each nullable, so
 * callers must handle any of them being absent.
 */
package br.com.telridex.network.response

import br.com.telridex.domain.Device
import br.com.telridex.domain.Notification
import br.com.telridex.domain.User

import com.google.gson.annotations.SerializedName

data class ResponseAuth(
        @SerializedName("user")
        val user: User?,

        @SerializedName("device")
        val device: Device?,

        @SerializedName("notificacoes")
        val notifications: List<Notification>?
)
