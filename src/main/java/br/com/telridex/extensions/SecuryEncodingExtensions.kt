/*
 * Hashes a string by delegating to Digest.MD5 and Digest.SHA2.
 */
package br.com.telridex.extensions

import br.com.telridex.security.Digest

fun String.md5() = Digest.MD5(this)

fun String.sha2() = Digest.SHA2(this)
