/*
 * Holds one server notification mapped by Gson from its JSON keys, and is passed between Android
 * components as a Parcelable. markAsRead changes the read state in place, setting the flag and the
 * read timestamp together. Equality and hashing use only id, so copies with different read states
 * still match in sets and list lookups.
 */
package br.com.telridex.domain

import android.os.Parcelable
import android.text.format.DateUtils

import br.com.telridex.pushmessage.manager.ServerMessageReceivedManager
import br.com.telridex.util.Util

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

import java.text.ParseException
import java.text.SimpleDateFormat

@Parcelize
data class Notification(
    @SerializedName("id")
    var id: String = "",

    @SerializedName("msg")
    val msg: String = "",

    @SerializedName("url")
    val url: String? = null,

    @SerializedName("autor_id")
    val autorId: Int? = null,

    @SerializedName("lida")
    var isRead: Boolean = false,

    @SerializedName("autor")
    val author: String = "",

    @SerializedName("icone")
    val icon: String = "",

    @SerializedName("modulo")
    val module: String = "",

    @SerializedName("cliente")
    val client: String? = null,

    @SerializedName("cliente_id")
    val clientId: Long? = null,

    @SerializedName("created_at")
    val createdAt: String = "",

    @SerializedName("lida_em")
    var readedAt: String? = null,

    @SerializedName("destinatario_id")
    var remitteeId: Long = -1,
) : Parcelable {

    // Filled only by Gson; not part of the parcel
    @IgnoredOnParcel
    @Deprecated(
        "Esta propriedade foi criada somente para " +
                "dar suporte para as versões anteriores do app (baixo da 85 versão code)"
    )
    @SerializedName("action")
    var action: ServerMessageReceivedManager.ServerMessage.Action? = null
        private set

    fun markAsRead() {
        // Returning early keeps the first read timestamp instead of overwriting it on later calls.
        if (this.isRead) return
        this.isRead = true
        this.readedAt = Util.getCurrentDateFormatted(Util.FORMAT_DEFAULT_DATE_SC)
    }

    fun getCreatedAtInTimeAgo(): String {
        // createdAt must match this pattern, with milliseconds and a numeric zone offset such as
        // -0300. The device's default locale and time zone apply.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        return try {
            val date = format.parse(createdAt)
            // Produces text relative to the current time, such as "5 minutes ago".
            DateUtils.getRelativeTimeSpanString(date.time).toString();
        } catch (e: ParseException) {
            print(e.message)
            // Text that does not fit the pattern is shown as it is instead of failing.
            createdAt
        }
    }

    /**
     * Only id is compared, and id is mutable, so changing it after the object is put in a HashSet
     * or HashMap key makes it unfindable there.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Notification) {
            return this.id == other.id
        }
        return false
    }

    // Notifications are identified by their id alone
    override fun hashCode(): Int = id.hashCode()
}
