/*
 * Describes a module entry from JSON that may contain nested child modules, and makes it
 * Parcelable. Equality and hashing use only the key. Parcelling walks the child tree recursively,
 * so the writer and CREATOR must stay in step field by field.
 */
package br.com.telridex.domain

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class Module(
		@SerializedName("key") val key: String = "",
		@SerializedName("nome") val name: String = "",
		@SerializedName("new") var new: Boolean? = null,
		@SerializedName("classe_icone") val icon: String = "",
		@SerializedName("tipo_link") var typeLink: String?  = null,
		@SerializedName("descricao") val description: String? = null,
		@SerializedName("descricao_curta") val shortDescription: String? = null,
		@SerializedName("url_controle") val urlController: String? = null,
		@SerializedName("filhos") val children: List<Module>? = null
): Parcelable {
	/**
	 * Any typeLink other than "_blank", including null, counts as openable inside the app.
	 */
	fun canOpenInsideOfApp(): Boolean =
			typeLink != "_blank"

	// Modules are identified by their key alone
	override fun equals(other: Any?):Boolean = if(other is Module) key == other.key else false

	/**
	 * Hashing on key alone keeps hashCode consistent with equals. Sets and maps therefore treat
	 * two modules with the same key as duplicates even when their other fields differ.
	 */
	override fun hashCode(): Int = key.hashCode()

	override fun describeContents(): Int = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(key)
		parcel.writeString(name)
		// The nullable Boolean is stored as a presence int followed by a value int. For example,
		// false writes 1 then 0, while null writes only 0.
		if (new != null) {
			parcel.writeInt(1)
			parcel.writeInt(if(new == true) 1 else 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(icon)
		parcel.writeString(typeLink)
		parcel.writeString(description)
		parcel.writeString(shortDescription)
		parcel.writeString(urlController)

		// Children are written inline after a presence flag and a count, each with the same layout
		// as its parent. A child of a child therefore nests its own count within the same Parcel.
		if (children != null) {
			parcel.writeInt(1)
			parcel.writeInt(children.size)
			children.forEach { it.writeToParcel(parcel, 0) }
		} else {
			parcel.writeInt(0)
		}
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Module> = object : Parcelable.Creator<Module> {
			override fun newArray(size: Int): Array<Module?> = arrayOfNulls(size)
			override fun createFromParcel(parcel: Parcel): Module? {
				return Module(
						parcel.readString(),
						parcel.readString(),
						if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
						parcel.readString(),
						parcel.readString(),
						parcel.readString(),
						parcel.readString(),
						parcel.readString(),
						if (parcel.readInt() != 0) {
							val size = parcel.readInt()
							// Rebuilds each child by recursing into createFromParcel, so the tree
							// comes back with the depth and order it was written in.
							ArrayList<Module>(size).apply { repeat(size) { add(createFromParcel(parcel)!!) } }
						} else null
				)
			}
		}
	}
}
