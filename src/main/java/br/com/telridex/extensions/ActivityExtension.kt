/*
 * Shows short messages from an Activity: toasts, plus snackbars colored green for success or red
 * for error. Both snackbar kinds are built by createSnackbar, which paints the background and
 * makes the message and action text white. Each public variant then adds an optional action and
 * shows the bar before returning it. The Int overloads look up a view id and string resources and
 * delegate to the View/String versions, so the styling is defined in one place.
 */
package br.com.telridex.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import br.com.telridex.R
import com.google.android.material.snackbar.Snackbar

fun Activity.showToastLong(text: String) = Toast.makeText(this, text, Toast.LENGTH_LONG).show()

fun Activity.showToastShort(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

@SuppressLint("RestrictedApi")
fun Activity.showSuccessSnackbar(anchor: View, text: String, length: Int = Snackbar.LENGTH_LONG, actionText: String? = null, action: (() -> Unit)? = null): Snackbar
  = createSnackbar(anchor, text, length, Color.WHITE, color(R.color.green)).apply {
       // The action button is added only when actionText is non-null; a label with a null action
       // still shows a button, and tapping it just dismisses the bar.
       actionText?.let { actionText -> setAction(actionText) { action?.invoke() } }
     }.also { snackbar -> snackbar.show() }

@SuppressLint("RestrictedApi")
fun Activity.showSuccessSnackbar(anchor: Int, text: Int, length: Int = Snackbar.LENGTH_LONG, actionText: Int? = null, action: (() -> Unit)? = null): Snackbar
  = showSuccessSnackbar(findViewById(anchor), getString(text), length, if(actionText == null) null else getString(actionText), action)

@SuppressLint("RestrictedApi")
fun Activity.showErrorSnackbar(anchor: View, text: String, length: Int = Snackbar.LENGTH_LONG, actionText: String? = null, action: (() -> Unit)? = null): Snackbar
  = createSnackbar(anchor, text, length, Color.WHITE, color(R.color.red)).apply {
       actionText?.let { actionText -> setAction(actionText) { action?.invoke() } }
    }.also { snackbar -> snackbar.show()}

@SuppressLint("RestrictedApi")
fun Activity.showErrorSnackbar(anchor: Int, text: Int, length: Int = Snackbar.LENGTH_LONG, actionText: Int? = null, action: (() -> Unit)? = null): Snackbar
  = showErrorSnackbar(findViewById(anchor), getString(text), length, if(actionText == null) null else getString(actionText), action)

@SuppressLint("RestrictedApi")
private fun createSnackbar(anchor: View, text: String, length: Int = Snackbar.LENGTH_LONG, textColor: Int, backgroundColor: Int): Snackbar =
  Snackbar.make(anchor, text, length).apply {
    view.setBackgroundColor(backgroundColor)
    (view.findViewById<TextView>(R.id.snackbar_text)).apply {
      // Long messages wrap to at most four lines before being cut off.
      maxLines = 4
      setTextColor(textColor)
    }
    (view.findViewById<Button>(R.id.snackbar_action))?.setTextColor(textColor)
  }

@SuppressLint("NewApi")
fun Activity.shouldUpRecreateTaskOrIsTaskRoot(targetIntent: Intent): Boolean {
   // True when Up navigation should rebuild the task, or when this activity is the task root and
   // so has no activity below it to return to.
   return shouldUpRecreateTask(targetIntent) || isTaskRoot
}
