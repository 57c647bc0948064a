/*
 * Connects a WebView page to its host activity by forwarding load progress to a callback,
 * answering the page's camera requests and serving its image file pickers. Pending page requests
 * are kept in two fields and answered later, once the activity passes launcher results back
 * through handleActivityResult and handleCameraPermissionResult, so the activity must route both
 * results here. When camera access is missing, the first ask goes straight to the system prompt
 * and is recorded in LocalDataBase. Later asks show either a rationale dialog or a link to app
 * settings. A picked image is copied into the cache dir and given to the page as a FileProvider
 * URI.
 */
package mx.selnelin.common.screens.webview

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.webkit.MimeTypeMap
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream

import mx.selnelin.common.data.Constants.DataBase.KEYS.CAMERA_PERMISSION_REQUESTED
import mx.selnelin.common.data.LocalDataBase

import timber.log.Timber

/**
 * Tag for every Timber log line in this file.
 */
private const val TAG = "CommonWebChromeClient"

class CommonWebChromeClient(
    private val activity: Activity,
    private val activityResultLauncher: ActivityResultLauncher<Intent>,
    private val cameraPermissionLauncher: ActivityResultLauncher<String>,
    val onProgressChange: (Int) -> Unit
) : WebChromeClient() {
    /**
     * Latest page permission request, kept so that handleCameraPermissionResult can answer it
     * after the system prompt; each new request replaces it.
     */
    private var cameraPermissionRequest: PermissionRequest? = null
    /**
     * Pending page chooser callback, set in onShowFileChooser and answered in
     * handleActivityResult.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Passes the WebView's progress value through to onProgressChange unchanged.
     */
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        onProgressChange.invoke(newProgress)
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        // Stores the request before any check so that a later permission result can reach it.
        activity.runOnUiThread {
            cameraPermissionRequest = request
            Timber.tag(TAG).d("onPermissionRequest()")
            Timber.tag(TAG).d("request: ${request.resources.toList()}")
            // Only video capture is handled: a request without it is denied, and one that also
            // asks for other resources gets only video granted.
            if (request.resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Timber.tag(TAG).d("granting RESOURCE_VIDEO_CAPTURE permission.")
                    request.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                } else {
                    Timber.tag(TAG).d("user has not granted camera permissions, requesting permission...")
                    // user has not granted camera permission, we need to ask.
                    handleCameraPermissions()
                }
            } else {
                Timber.tag(TAG).d("request does not contain camera permissions, denying request.")
                request.deny()
            }
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        activity.runOnUiThread {
            Timber.tag(TAG).d("onShowFileChooser()")
            this.filePathCallback = filePathCallback

            // Accepts only openable image content; the page's fileChooserParams are not consulted.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"

            val chooserIntent = Intent(Intent.ACTION_CHOOSER).apply {
                putExtra(Intent.EXTRA_INTENT, intent)
                putExtra(Intent.EXTRA_TITLE, "Image Chooser")
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            activityResultLauncher.launch(chooserIntent)
        }
        // Returning true tells the WebView that filePathCallback will be answered by this client.
        return true
    }

    /**
     * Turns the chooser result into the answer for the stored page callback; a result with no
     * pending callback is ignored.
     */
    fun handleActivityResult(context: Context, data: Intent?, resultCode: Int) {
        Timber.tag(TAG).d("handleActivityResult called")
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (filePathCallback != null) {
                    data
                        ?.data
                        ?.also { uri ->
                            Timber.tag(TAG).i("$uri")
                            val contentResolver = context.contentResolver
                            // The extension comes from the content's MIME type, e.g. image/png
                            // gives png and the name tempUpload_<millis>.png.
                            val type = contentResolver.getType(uri)
                            val extension =
                                MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
                            val tempFileName =
                                "tempUpload_${System.currentTimeMillis()}.$extension"
                            Timber.tag(TAG).i("temp file name: $tempFileName")
                            // The copy lives in the app cache so the page receives a URI from this
                            // app's own provider instead of the picker's.
                            val tempFile = File(context.cacheDir, tempFileName)
                            contentResolver.openInputStream(uri)?.use { inputStream ->
                                FileOutputStream(tempFile).use { outputStream ->
                                    inputStream.copyTo(outputStream)
                                }
                            }
                            // Authority is built as packageName plus ".provider", and it must
                            // match the declared provider for the lookup to succeed.
                            val fileUri = FileProvider.getUriForFile(
                                context,
                                "${context.packageName}.provider",
                                tempFile
                            )
                            val urisArray = arrayOf(fileUri)
                            filePathCallback!!.onReceiveValue(urisArray)
                        }
                        // Nothing picked: null answers the page as a cancel does.
                        ?: filePathCallback?.onReceiveValue(null)
                }
            }

            // Null tells the page that nothing was chosen; the callback is then cleared.
            Activity.RESULT_CANCELED -> {
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            }
        }
    }

    /**
     * The stored flag is needed because shouldShowRequestPermissionRationale returns false both
     * before any request and after the system stops prompting; the flag tells those two cases
     * apart.
     */
    private fun handleCameraPermissions() {
        if (LocalDataBase.getBoolean(CAMERA_PERMISSION_REQUESTED)) {
            // True when an earlier request was denied but the system will still prompt again.
            val shouldShowRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
            // show explanation
            if (shouldShowRationale) {
                // Explain why the permission is needed
                showCameraPermissionRationale()
            }
            // user should manually grant app permissions from phone settings.
            else {
                // After an earlier request, a false rationale means the system no longer shows the
                // prompt, so only Settings can grant the camera. The page's request is denied now;
                // the page may ask again once the camera is granted.
                cameraPermissionRequest?.deny()
                userShouldManuallyGrantPermissions()
            }
        } else {
            // No earlier request is recorded, so the system prompt is shown directly.
            launchCameraPermissionRequest()
        }
    }

    /**
     * Not cancelable, so only the button closes it, and that button always launches the system
     * request.
     */
    private fun showCameraPermissionRationale() = AlertDialog.Builder(activity).setTitle("Permiso de cámara requerido")
        .setMessage("Necesitamos tu permiso para acceder a la cámara. Esto es esencial para capturar y subir tu identificación, lo cual es un paso crucial para autorizar la liberación de fondos desde la aplicación.")
        .setCancelable(false)
        .setPositiveButton("Otorgar") { dialog, _ ->
            launchCameraPermissionRequest()
            dialog.dismiss()
        }
        .show()

    /**
     * Not cancelable; its only button opens this app's settings page.
     */
    private fun userShouldManuallyGrantPermissions() = AlertDialog.Builder(activity).setTitle("Acción requerida para el permiso de cámara")
        .setMessage("Por favor, otorga el permiso de cámara desde la configuración de la aplicación. Este permiso es necesario para la captura y carga de tu identificación, permitiendo la autorización para la liberación de fondos.")
        .setCancelable(false)
        .setPositiveButton("Ir a Configuración") { dialog, _ ->
            showAppSettings()
            dialog.dismiss()
        }
        .show()

    private fun showAppSettings() {
        // A package: URI with this app's name points the settings screen at this app.
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", activity.packageName, null)
        }.let { intent ->
            activity.startActivity(intent)
        }
    }

    /**
     * Saves the flag right after launching, so the next handleCameraPermissions call takes the
     * rationale or settings path.
     */
    private fun launchCameraPermissionRequest() {
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        LocalDataBase.saveBoolean(CAMERA_PERMISSION_REQUESTED, true)
    }

    /**
     * Receives the camera launcher result from the activity and grants or denies the stored page
     * request; with no stored request nothing happens.
     */
    fun handleCameraPermissionResult(isGranted: Boolean) {
        Timber.tag(TAG).d("handleCameraPermissionResult called")
        cameraPermissionRequest?.let {
            if (isGranted) {
                Timber.tag(TAG).d("user granted camera permission! granting RESOURCE_VIDEO_CAPTURE permission.")
                it.grant(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
            } else {
                Timber.tag(TAG).d("user rejected camera permissions, denying request.")
                it.deny()
            }
        }
    }
}
