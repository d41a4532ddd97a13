package br.com.telridex.erp.modules.web

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.util.Patterns
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.annotation.RequiresPermission
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import br.com.telridex.R

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * WebView chrome client that bridges page events to an optional listener and runs the HTML
 * file-input flow: it asks for runtime permissions, launches a chooser (optionally with a camera
 * capture), and returns the picked URIs to WebView once the host forwards the activity result.
 */
class SCWebChromeClient(
    private val mContext: Context,
    private val mFragment: Fragment? = null,
    private val mListener: ChromeClientNotificationListener? = null
) : WebChromeClient() {
    companion object {
        /**
         * Request code tagged on the chooser launch; onActivityResult ignores every other code, so
         * the host must forward results with this value unchanged.
         */
        private const val CHOOSER_FILE_REQUEST_CODE = 10
    }

    /**
     * All members have default bodies, so implementers override only the events they need.
     */
    interface ChromeClientNotificationListener {

        fun onReceivedTitle(title: String? = null) {}

        fun onCreateWindow(url: String? = null, isDialog: Boolean, isUserGesture: Boolean) {}

        /**
         * Returning a builder lets the client show it; the implementer is responsible for calling
         * confirm or cancel on the JsResult from its buttons.
         */
        fun onCreateJsAlert(
            url: String?,
            message: String?,
            result: JsResult?
        ): AlertDialog.Builder? = null

        fun onCreateJsConfirm(
            url: String?,
            message: String?,
            result: JsResult?
        ): AlertDialog.Builder? = null

    }

    private val TAG = "SCWebChromeClient"

    /**
     * Pending WebView callback for the chooser currently open; it is set in onShowFileChooser and
     * cleared after a result or a refusal.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Content URI the camera was told to write to; read back when the chooser returns OK without
     * any data.
     */
    private var mImageOutputUri: Uri? = null

    override fun onReceivedTitle(view: WebView?, title: String?) {
        // Titles that are blank pages or plain URLs are reported as null
        mListener?.onReceivedTitle(
            title?.takeIf {
                // A title is dropped if it matches about:blank or contains anything
                // Patterns.WEB_URL recognises, so the listener receives null instead of a raw
                // address.
                !it.contains("about:blank".toRegex()) && !Patterns.WEB_URL.toRegex().containsMatchIn(it)
            }
        )
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback
    ) {
        // Grants location to every origin that asks; the false retain flag means the grant is not
        // remembered and the prompt recurs on the next request.
        callback.invoke(origin, true, false)
    }

    /**
     * Returns true only when the listener supplied a builder and the dialog is showing; false lets
     * WebView fall back to its own alert handling.
     */
    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean =
        mListener?.onCreateJsAlert(url, message, result)?.show()?.isShowing ?: false

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean =
        mListener?.onCreateJsConfirm(url, message, result)?.show()?.isShowing ?: false

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // The listener only observes the request; the window itself is left to the base
        // implementation, which does not create one.
        Log.i(TAG, "onCreateWindow")

        view?.handler?.apply {
            // The message collects the focused link's href; the url key may be absent, in which
            // case the listener receives null.
            val message = this.obtainMessage()
            view.requestFocusNodeHref(message)

            mListener?.onCreateWindow(message.data?.getString("url"), isDialog, isUserGesture)
        }

        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        Log.i(TAG, "onShowFileChooser")

        // Returning false without a listener or params means WebView treats the input as unhandled
        // and no callback is stored.
        fileChooserParams ?: return false
        mListener ?: return false

        // A chooser still waiting is answered with null first, so WebView is not left with an
        // unanswered earlier callback before the new one replaces it.
        mFilePathCallback?.onReceiveValue(null)
        mFilePathCallback = filePathCallback

        val acceptTypes = fileChooserParams.acceptTypes
        val mimeTypes = getMimeTypesFrom(acceptTypes)
        val isAllowedImage =
            mimeTypes?.firstOrNull { Regex("(\\*|image)/").containsMatchIn(it) } != null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Image inputs ask for camera and both storage permissions; other inputs ask only
                // for read storage.
                val permissions = if (isAllowedImage) arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ) else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

                onPermissionRequest(permissions = permissions) { grantedPermissions ->
                    when {
                        // On Android 13 and above the chooser opens even when read storage was not
                        // granted; below that, a missing grant answers the callback with null.
                        grantedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                            dispatchChooseFileIntent(
                                fileChooserParams,
                                isAllowedImage,
                                *mimeTypes
                            )
                        }
                        else -> {
                            filePathCallback?.onReceiveValue(null)
                            mFilePathCallback = null
                        }
                    }
                }
        } else {
            dispatchChooseFileIntent(
                fileChooserParams,
                isAllowedImage,
                *mimeTypes
            )
        }
        // Returns true because the callback is answered later, either from the permission result
        // or from onActivityResult.
        return true
    }

    private fun onPermissionRequest(
        vararg permissions: String,
        grantedResponse: (grantedPermissions: Array<String>) -> Unit
    ) {
        // Dexter needs an Activity; with any other context nothing is requested and
        // grantedResponse is never called.
        val activity = if (mContext is Activity) mContext else null

        activity?.apply {
            Dexter.withActivity(this)
                .withPermissions(*permissions)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        // Only the names of granted permissions are passed on; denied ones are
                        // simply absent from the array.
                        grantedResponse(
                            report
                                ?.grantedPermissionResponses
                                ?.map { it.permissionName }
                                ?.toTypedArray() ?: emptyArray()
                        )
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: MutableList<PermissionRequest>?,
                        token: PermissionToken?
                    ) {
                        // Only read-storage and camera have explanation strings; other permissions
                        // contribute nothing to the message.
                        permissions
                            ?.mapNotNull {
                                when (it.name) {
                                    Manifest.permission.READ_EXTERNAL_STORAGE -> {
                                        R.string.explanation_read_external_storage_permission
                                    }
                                    Manifest.permission.CAMERA -> {
                                        R.string.explanation_camera_permission
                                    }
                                    else -> null
                                }
                            }
                            ?.toIntArray()
                            .apply {
                                // With no explanation to show, the request is cancelled; otherwise
                                // the user's choice in the dialog decides whether Dexter
                                // continues.
                                if (this == null || isEmpty()) {
                                    token?.cancelPermissionRequest()
                                } else {
                                    showPermissionRequestExplanation(token, this)
                                }
                            }
                    }

                }).onSameThread().check()
        }
    }

    /**
     * Below Android 6 permissions are granted at install time, so every permission counts as
     * granted.
     */
    private fun isPermissionGranted(permission: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }

        return ContextCompat.checkSelfPermission(
            mContext,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Each explanation string is formatted with the app name and the strings are joined one per
     * line; the dialog cannot be dismissed, so exactly one button's token action runs.
     */
    private fun showPermissionRequestExplanation(
        token: PermissionToken? = null,
        @StringRes explanationRes: IntArray,
        positiveAction: (() -> Unit)? = null,
    ) {
        AlertDialog.Builder(mContext)
            .setMessage(
                explanationRes.joinToString("\n") {
                    mContext.getString(it, mContext.getString(R.string.app_name))
                }
            )
            .setPositiveButton(R.string.OK) { _, _ ->
                token?.continuePermissionRequest()
                positiveAction?.invoke()
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                token?.cancelPermissionRequest()
            }
            .setCancelable(false)
            .show()
    }

    private fun getMimeTypesFrom(acceptTypes: Array<String>): Array<String> {
        val mimeTypes: Array<String>
        val mimeTypeMap = MimeTypeMap.getSingleton()
        val extensions = acceptTypes.run {
            when {
                contains("") -> null
                else -> this
            }
        }

        if (extensions != null) {
            mimeTypes = extensions
                .joinToString(",") { it.removePrefix(" ") }
                .split(",")
                .map {
                    it
                        .removePrefix(".")
                        .run {
                            when {
                                mimeTypeMap.hasExtension(this) -> {
                                    mimeTypeMap.getMimeTypeFromExtension(this)
                                }
                                else -> this
                            }
                        }
                }
                .toTypedArray()
        } else {
            // The wildcard lets the chooser offer any file.
            mimeTypes = arrayOf("*/*")
        }

        return mimeTypes
    }

    private fun dispatchChooseFileIntent(
        fileChooserParams: FileChooserParams,
        isAllowedImage: Boolean,
        vararg mimeType: String
    ) {
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = mimeType.singleOrNull() ?: "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)

            putExtra(Intent.EXTRA_MIME_TYPES, mimeType)
            putExtra(
                Intent.EXTRA_ALLOW_MULTIPLE,
                fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE
            )
        }
        // The camera option is added only for image inputs whose CAMERA permission is already
        // granted; otherwise the chooser offers files alone.
        val intentArray = if (isAllowedImage) {
            if (isPermissionGranted(Manifest.permission.CAMERA)) {
                createTakePhotoIntent()
            } else {
                null
            }
        } else {
            null
        }
        val chooserIntent = Intent.createChooser(
            contentSelectionIntent,
            mContext.getString(R.string.choose_an_action)
        ).apply {
            intentArray?.let { putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(it)) }
        }

        // The fragment is preferred so the result arrives in its onActivityResult; the host must
        // still forward it here.
        if (mFragment != null) {
            mFragment.startActivityForResult(chooserIntent, CHOOSER_FILE_REQUEST_CODE)
        } else {
            if (mContext is Activity) {
                mContext.startActivityForResult(chooserIntent, CHOOSER_FILE_REQUEST_CODE)
            } else {
                Log.e(
                    TAG,
                    "dispatchChooseFileIntent: Não foi possivel startar a intent, o context não e de um activity e o fragment e null."
                )
            }
        }
    }

    /**
     * Returns null when the image file cannot be placed, which removes the camera option from the
     * chooser.
     */
    private fun createTakePhotoIntent(): Intent? = createImageFile()
        .run {
            this?.run {
                // The URI is stored before the intent is returned, so the result handler can fall
                // back to it when the camera returns no data.
                mImageOutputUri = FileProvider.getUriForFile(mContext, "br.com.telridex", this)
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, mImageOutputUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        }

    /**
     * Only the path is built; no file is created here, and the camera app writes to it through the
     * granted content URI.
     */
    private fun createImageFile(): File? {
        val storageDir =
            File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                mContext.getString(R.string.app_name)
            )

        // If the Pictures/app-name directory is missing and cannot be created, no camera target
        // exists.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            return null
        }

        // Names follow year-month-day_hour-minute-second, so two captures within the same second
        // get the same name.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "IMG_$timeStamp.jpg"

        return File(storageDir.path + File.separator + imageFileName)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CHOOSER_FILE_REQUEST_CODE) {
            handlerChooseFileResult(resultCode, data)
        }
    }

    /**
     * Every result answers the stored callback exactly once and then clears both fields, so the
     * next chooser starts with no leftover state.
     */
    private fun handlerChooseFileResult(
        resultCode: Int,
        data: Intent?
    ) {
        mFilePathCallback?.onReceiveValue(
            when (resultCode) {
                Activity.RESULT_OK -> {
                    buildList {
                        when {
                            // A single pick returns data; multiple picks come through clipData,
                            // whose items are copied in index order.
                            data?.data != null -> {
                                add(data.data)
                            }
                            data?.clipData != null -> {
                                data.clipData?.apply {
                                    for (i in 0 until this.itemCount) {
                                        add(this.getItemAt(i)?.uri)
                                    }
                                }
                            }
                            // No returned data: the photo was taken with the camera
                            else -> mImageOutputUri?.let { add(it) }
                        }
                    }.filterNotNull().toTypedArray()
                }
                else -> null
            }
        )
        mFilePathCallback = null
        mImageOutputUri = null
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onPermissionRequest(request: android.webkit.PermissionRequest?) {
        // Only video capture maps to an Android permission (CAMERA); other requested resources add
        // nothing here.
        val permissions = request?.resources?.mapNotNull {
            return@mapNotNull when (it) {
                android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                else -> null
            }
        }?.toTypedArray()

        permissions?.apply {
            onPermissionRequest(permissions = this) { granted ->
                if (granted.isNotEmpty()) {
                    // When camera is granted, every resource in the request is granted, including
                    // ones that were not mapped to a permission.
                    request?.grant(request.resources)
                } else {
                    request?.deny()
                }
            }
        } ?: run {
            // With no resources in the request, handling passes to the base implementation.
            super.onPermissionRequest(request)
        }
    }

}
