/*
 * Pairs a url with an optional key read from the JSON field "modulo", and makes the pair
 * Parcelable so it can travel between Android components.
 */
package br.com.telridex.domain

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FirstAccess(
        @SerializedName("url") var url: String = "",
        @SerializedName("modulo") var key: String? = null
): Parcelable {
        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<FirstAccess> = object : Parcelable.Creator<FirstAccess> {
                        override fun newArray(size: Int): Array<FirstAccess?> = arrayOfNulls(size)
                        override fun createFromParcel(parcel: Parcel): FirstAccess {
                                // Reads the values back in the order they were written, url first
                                // and then key.
                                return FirstAccess(parcel.readString(), parcel.readString())
                        }
                }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(url)
                parcel.writeString(key)
        }
}
