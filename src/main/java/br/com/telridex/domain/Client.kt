/*
 * Client domain model read from JSON through Gson field names and passed between Android
 * components as a Parcelable. Client writes its own fields and then delegates to Configuration,
 * which delegates to Theme. The parcel therefore holds id, name, host, logo and then the menu
 * colour, and each CREATOR reads them back in that same order.
 */
package br.com.telridex.domain

import android.os.Parcel
import android.os.Parcelable
import br.com.telridex.environment.EnvironmentManager
import com.google.gson.annotations.SerializedName

data class Client(
    @SerializedName("id")   val id: Long = -1L,
    @SerializedName("nome") var name: String = "",
    @SerializedName("host") var host: String = EnvironmentManager.current.host,
    @SerializedName("logo") var logo: String? = null,
    val config: Configuration = Configuration()) : Parcelable {

    /**
     * Two clients with the same id are equal even if name, host or config differ, which matters
     * for sets and for maps keyed by Client.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is Client) this.id == other.id else false
    }

    // Equality is by id only, so the hash must depend on id only
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(host)
        parcel.writeString(logo)
        // Written inline rather than with writeParcelable, so there is no class name or null
        // marker; createFromParcel reads it back directly through Configuration.createFromParcel.
        config.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "Client(id=$id, name=$name, host=$host, logo=$logo, config=$config)"
    }

    companion object CREATOR : Parcelable.Creator<Client> {
        override fun createFromParcel(parcel: Parcel): Client {
            return Client(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                Configuration.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<Client?> {
            return arrayOfNulls(size)
        }
    }

    data class Configuration(var theme: Theme = Theme()) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            theme.writeToParcel(parcel, 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Configuration> {
            override fun createFromParcel(parcel: Parcel): Configuration {
                return Configuration(Theme.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Configuration?> {
                return arrayOfNulls(size)
            }
        }

        data class Theme(@SerializedName("menu_bg_color") var menuBackgroundColor: String? = null) : Parcelable {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(menuBackgroundColor)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Theme> {
                override fun createFromParcel(parcel: Parcel): Theme {
                    return Theme(parcel.readString())
                }

                override fun newArray(size: Int): Array<Theme?> {
                    return arrayOfNulls(size)
                }
            }

        }
    }
}
