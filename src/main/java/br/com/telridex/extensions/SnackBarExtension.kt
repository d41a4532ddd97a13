/*
 * Restyles an existing snackbar in place with 12sp white message text and a 12sp action label,
 * returning the same snackbar so calls can be chained.
 */
package br.com.telridex.extensions

import android.graphics.Color
import android.widget.Button
import android.widget.TextView
import br.com.telridex.R
import com.google.android.material.snackbar.Snackbar

fun Snackbar.standardConfiguration() = apply {
  view.findViewById<TextView>(R.id.snackbar_text).apply {
    textSize = 12F
    setTextColor(Color.WHITE)
  }
  view.findViewById<Button>(R.id.snackbar_action).textSize = 12F
}
