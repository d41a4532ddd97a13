/*
 * Holds a device record that Gson maps to and from JSON through the SerializedName keys and that
 * Android can pass between components as a Parcelable. writeToParcel and CREATOR must handle the
 * fields in the same order and format, because a Parcel stores values by position and has no field
 * names. The companion's getCurrent hands the lookup of the current device to DeviceDAO.Local.
 */
package br.com.telridex.domain

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import br.com.telridex.system.device.DeviceDAO

import com.google.gson.annotations.SerializedName

data class Device(
        @SerializedName("id") var id: Long? = null,
        @SerializedName("token") var token: String? = null,
        @SerializedName("os") var OS: String = "",
        @SerializedName("os_version") var OSVersion: String = "",
        @SerializedName("push_platform") var pushPlatform: String = "",
        @SerializedName("user_token") var userToken: String? = null
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Device> = object : Parcelable.Creator<Device> {
            override fun newArray(size: Int): Array<Device?> = arrayOfNulls(size)
            override fun createFromParcel(parcel: Parcel): Device {
                // Reads an int marker and then reads the long only if that marker is nonzero,
                // followed by five strings, matching writeToParcel. Reordering either side shifts
                // every later field.
                return Device(
                        if (parcel.readInt() != 0) parcel.readLong() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                )
            }
        }

        fun getCurrent(context: Context): Device {
            return DeviceDAO.Local.getCurrent(context)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A Parcel has no nullable long, so a 1 or 0 marker comes first. For example, a null id
        // writes only 0, and the reader returns null without reading a long.
        if(id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(token)
        parcel.writeString(OS)
        parcel.writeString(OSVersion)
        parcel.writeString(pushPlatform)
        parcel.writeString(userToken)
    }

    /**
     * Holds just the id and user_token keys of a JSON payload, because Gson skips keys that have
     * no matching field.
     */
    data class DeviceServerData(
            @SerializedName("id") val id: Long? = null,
            @SerializedName("user_token") val userToken: String? = null
    )
}
