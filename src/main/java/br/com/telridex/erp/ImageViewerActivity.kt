/*
 * Shows a bitmap full screen with a caption and, optionally, a share button. A caller fills an
 * Options object inside openImageViewer's lambda. Its fields are copied into an Intent: the uri
 * becomes the intent data and the rest become extras. The activity then starts with a scale-up
 * animation from the tapped view, and onCreate reads the same keys back. Sharing needs both the
 * allow flag and a thumbnail, and it adds the uri as text when one was set.
 */
package br.com.telridex.erp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import br.com.telridex.R
import br.com.telridex.extensions.createShareImageIntent

/**
 * Mostra uma imagem em tela cheia com a sua descrição e, quando permitido, a ação de compartilhar.
 */
class ImageViewerActivity : AppCompatActivity() {

    /**
     * Mutable settings filled by the caller's lambda in openImageViewer; every field starts off or
     * null.
     */
    class Options {
        var allowShare: Boolean = false
        var thumbnail: Bitmap? = null
        var description: String? = null
        var uri: Uri? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)

        val bitmap = intent.getParcelableExtra<Bitmap>(EXTRA_THUMBNAIL)
        findViewById<ImageView>(R.id.image_viewer_image).setImageBitmap(bitmap)
        findViewById<TextView>(R.id.image_viewer_description).text = intent.getStringExtra(EXTRA_DESCRIPTION)

        findViewById<View>(R.id.image_viewer_share).apply {
            // Both conditions matter: the click handler uses bitmap!!, so hiding the button when
            // no bitmap arrived keeps that handler from being reached.
            visibility = if (intent.getBooleanExtra(EXTRA_ALLOW_SHARE, false) && bitmap != null) View.VISIBLE else View.GONE
            setOnClickListener {
                // When createShareImageIntent returns null, the click does nothing.
                createShareImageIntent(bitmap!!)?.let { share ->
                    intent.data?.let { uri -> share.putExtra(Intent.EXTRA_TEXT, uri.toString()) }
                    startActivity(Intent.createChooser(share, getString(R.string.share_title)))
                }
            }
        }
    }

    companion object {
        private const val EXTRA_ALLOW_SHARE = "allow_share"
        private const val EXTRA_THUMBNAIL = "thumbnail"
        private const val EXTRA_DESCRIPTION = "description"

        fun openImageViewer(activity: Activity, view: View, options: Options.() -> Unit) {
            val opts = Options().apply(options)
            val intent = Intent(activity, ImageViewerActivity::class.java)
                .setData(opts.uri)
                .putExtra(EXTRA_ALLOW_SHARE, opts.allowShare)
                .putExtra(EXTRA_THUMBNAIL, opts.thumbnail)
                .putExtra(EXTRA_DESCRIPTION, opts.description)
            // The animation grows from the view's own bounds: offset (0,0) inside the view, with
            // the view's width and height as the starting size.
            val transition = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
            activity.startActivity(intent, transition.toBundle())
        }
    }
}
