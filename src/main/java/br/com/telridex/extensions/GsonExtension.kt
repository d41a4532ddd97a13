/*
 * Reified Gson wrappers that let callers write fromJson<T>(...) without passing a Class. The Any
 * overload serializes the object and parses it back as T, and fromJsonArray parses each element
 * into a new list.
 */
package br.com.telridex.extensions

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement

inline fun <reified T> Gson.fromJson(json: String) = fromJson(json, T::class.java)

inline fun <reified T> Gson.fromJson(json: Any) = fromJson(toJson(json), T::class.java)

inline fun <reified T> Gson.fromJson(json: JsonElement) = fromJson(json, T::class.java)

inline fun <reified T> Gson.fromJsonArray(jsonArray: JsonArray): ArrayList<T> {
  val result: ArrayList<T> = ArrayList()
  jsonArray.forEach { result.add(fromJson<T>(it)) }
  return result
}
