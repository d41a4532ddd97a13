/*
 * Hands a URL to the system DownloadManager, which saves the file in the public Downloads folder
 * and keeps a notification after completion. Returns the id that enqueue gives.
 */
package br.com.telridex.network.download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * Entrega os downloads das páginas do ERP ao DownloadManager do Android.
 */
class SCDownloadManager(private val mContext: Context) {

    fun startDownload(url: String, fileName: String?, mimetype: String?): Long {
        // The name falls back to the URL's last path segment, then to "download"; for example, a
        // path ending in /files/report.pdf with no name given yields report.pdf.
        val name = fileName ?: Uri.parse(url).lastPathSegment ?: "download"
        val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType(mimetype)
            .setTitle(name)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
        val manager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        return manager.enqueue(request)
    }
}
