/*
 * Parses a string or JSON tree into T with a new Gson on every call, returning null on malformed
 * JSON instead of throwing; toJson serializes any object to a string.
 */
package br.com.telridex.extensions

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException

/**
* Extensions to convert Gson
*/
inline fun <reified T : Any> String.fromJsonTo(): T?
= try { Gson().fromJson(this, T::class.java) } catch (e: JsonSyntaxException) { e.printStackTrace(); null }

inline fun <reified T : Any> JsonElement.fromJsonTo(): T?
= try { Gson().fromJson(this, T::class.java) } catch (e: JsonSyntaxException) { e.printStackTrace(); null }

fun Any.toJson() : String = Gson().toJson(this)
