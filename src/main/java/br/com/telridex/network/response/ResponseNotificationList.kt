/*
 * Holds a notification page with its user id and a checked-at time kept as a raw String; every
 * field is nullable.
 */
package br.com.telridex.network.response

import br.com.telridex.domain.Notification

import com.google.gson.annotations.SerializedName

data class ResponseNotificationList(
    @SerializedName("list")
    val list: ResponseList<Notification>?,

    @SerializedName("user_id")
    val userId: Long?,

    @SerializedName("checked_at")
    val checkedAt: String?
)
