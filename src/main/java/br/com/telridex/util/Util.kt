/*
 * Holds app-wide UI helpers: a back handler that needs two presses to exit, the current date in a
 * given pattern (which supplies the month in ERP paths), an app update dialog, and launchers for
 * the in-app web screen and for an external viewer. The only state is the time of the last back
 * press, shared by every caller of onBackPressed.
 */
package br.com.telridex.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import br.com.telridex.R
import br.com.telridex.erp.modules.web.WebActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object Util {
    // Numero de telefone para redirecionar atendimento
    const val WHATSAPP_PACKAGE = "com.whatsapp"
    const val SUPPORT_WHATSAPP_NUMBER = 556231429759L

    private var lastBackPressTime: Long = 0

    /**
     * Pattern with milliseconds and a numeric zone offset such as -0300.
     */
    val FORMAT_DEFAULT_DATE_SC = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    /**
     * The first press shows the toast and records the time; a press within timeDuration ms of it
     * finishes the activity. With 2000, presses at 0 and 1500 ms close it, while presses at 0 and
     * 2500 ms show the toast again. The context must be an Activity or the cast fails.
     */
    fun onBackPressed(mContext: Context, timeDuration: Long = 2000) {
        val toast = Toast.makeText(
            mContext,
            mContext.getString(R.string.txt_backspace_message),
            timeDuration.toInt()
        )
        val currentTime = System.currentTimeMillis()
        if (lastBackPressTime < currentTime - timeDuration) {
            toast.show()
            lastBackPressTime = currentTime
        } else {
            toast?.cancel()
            val mActivity = mContext as Activity
            mActivity.finish()
        }
    }

    fun getCurrentDateFormatted(format: String): String {
        // Uses the device locale and time zone, and makes a new formatter on every call.
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = Date()
        return sdf.format(calendar.time)
    }

    fun showAlertForAppUpdate(context: Context) {
        val builder = AlertDialog.Builder(context)
        // Back and outside touches cannot close the dialog; only the update button, which opens
        // the store page, dismisses it.
        builder.setCancelable(false)
        builder.setTitle(R.string.update_app_title)
        builder.setMessage(R.string.update_app_message)
        builder.setPositiveButton(R.string.update) { di: DialogInterface, i: Int ->
            val uri =
                Uri.parse("https://play.google.com/store/apps/details?id=br.com.isyndic")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        }
        builder.show()
    }

    fun openWebActivity(context: Context, url: String) {
        val intent = Intent(context, WebActivity::class.java)
        // The context must be an Activity; the URL travels as the intent data, and the slide
        // animation is applied after the start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.parse(url)
        (context as Activity).apply {
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_down_to_top, R.anim.no_change)
        }
    }

    fun openBrowser(mContext: Context, url: String) {
        val intent = Intent()
        intent.data = Uri.parse(url)
        // Implicit view intent; if nothing can handle the URL, startActivity throws
        // ActivityNotFoundException.
        intent.action = Intent.ACTION_VIEW
        mContext.startActivity(intent)
    }

}
