/*
 * Parses the string into a Uri, returning null if parsing throws.
 */
package br.com.telridex.extensions

import android.net.Uri

fun String.getUri(): Uri? = try { Uri.parse(this) } catch (e: Exception) { null }
