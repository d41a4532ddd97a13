/*
 * Support-contact settings mapped by Gson and passed as a Parcelable. The text and phone fields
 * stay null unless the server sends them.
 */
package br.com.telridex.domain

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SupportConfig(
    @SerializedName("whatsapp")
    var whatsapp: Boolean = false,
    @SerializedName("whatsapp_text")
    var whatsappText: String? = null,
    @SerializedName("whatsapp_phone")
    var whatsappPhone: String? = null,
) : Parcelable {

}
