/*
 * Context helpers for system state, resources and sharing: foreground and connectivity checks,
 * version-aware color and drawable lookups, opening a WhatsApp chat, and sharing a bitmap. For
 * sharing, saveImageOnCache first writes a PNG under the cache's images folder.
 * createShareImageIntent then turns that file into a content Uri through FileProvider and wraps it
 * in a send intent, so a failed save yields a null intent.
 */
package br.com.telridex.extensions

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import br.com.telridex.util.Util
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder

/**
 * True only if some running process of this package has foreground importance; an empty process
 * list gives false.
 */
fun Context.appIsInForeground(): Boolean
  = (this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        .runningAppProcesses.any { p -> p.processName == packageName && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }

fun Context.isDeviceHasConnection(): Boolean {
  val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  val activeNetwork = connectivityManager.activeNetworkInfo
  return activeNetwork != null && activeNetwork.isConnected
}

@Suppress("DEPRECATION")
fun Context.color(color: Int): Int
  = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) getColor(color) else resources.getColor(color)

@Suppress("DEPRECATION")
fun Context.drawable(drawable: Int): Drawable?
  = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) getDrawable(drawable) else resources.getDrawable(drawable)

// Phone Numbers to WhatsApp
fun Context.openSupportWhatsapp(msg: String = "") = openWhatsappConversation(Util.SUPPORT_WHATSAPP_NUMBER, msg)

fun Context.openWhatsappConversation(number: Long, msg: String = "") {
  // Returns silently when WhatsApp is not installed, so the caller gets no feedback.
  if(!hasThisAppInstalled(Util.WHATSAPP_PACKAGE)) return
  // The message is URL-encoded into the text parameter; for example, "oi tudo" becomes
  // text=oi+tudo.
  val uri =  Uri.parse("https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode(msg))
  // NEW_TASK allows the start from a Context that is not an Activity.
  startActivity(Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

fun Context.hasThisAppInstalled(packageName: String) = try {
  // A found package gives true, while NameNotFoundException means it is not installed and gives
  // false.
  packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES); true
} catch (e: PackageManager.NameNotFoundException) { e.printStackTrace(); false }

fun Context.createShareImageIntent(image: Bitmap, nameFile: String = "shared_image"): Intent? {
  val imageUri = saveImageOnCache(image, nameFile)?.let { fileImage ->
    return@let FileProvider.getUriForFile(this, "br.com.telridex", fileImage)
  }
  return imageUri?.let { uri ->
    Intent(Intent.ACTION_SEND).apply {
      type = "image/*"
      addFlags(0)
      putExtra(Intent.EXTRA_STREAM, uri)
    }
  }
}

/**
 * Saving again with the same nameFile overwrites the earlier file; any exception is logged and
 * returns null.
 */
fun Context.saveImageOnCache(image: Bitmap, nameFile: String): File? = try {
  File(cacheDir, "images")
    .apply { if(!exists()) mkdirs() }
    .let { File(it, "$nameFile.png")}
    .also {
      FileOutputStream(it).use { stream ->
        image.compress(Bitmap.CompressFormat.PNG, 90, stream)
        stream.flush()
      }
    }
} catch (e: Exception) { Log.e("Context", "saveImageOnCache", e); null }
