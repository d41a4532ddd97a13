/*
 * Account data mapped by Gson from Portuguese JSON keys and passed as a Parcelable. Every field is
 * mutable, and every field except id and email may be null.
 */
package br.com.telridex.domain

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class User(
    @SerializedName("id")
    var id: Long = 0,

    @SerializedName("email")
    var email: String = "",

    @SerializedName("nome")
    var name: String? = null,

    @SerializedName("foto")
    var photo: String? = null,

    @SerializedName("token")
    var token: String? = null,

    @SerializedName("senha")
    var password: String? = null,
) : Parcelable
