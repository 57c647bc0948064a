/*
 * Switches a screen from its splash video and progress indicators to a web view, all reached
 * through one CommonBinding. Callers set up the web view with initWebViewSettings and report load
 * progress through updateProgressbar before bringing the web view to the front.
 */
package mx.selnelin.common.utils

import android.content.ContentResolver
import android.content.Context
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import mx.selnelin.common.data.Constants
import mx.selnelin.common.screens.webview.CommonBinding
import timber.log.Timber

object WebViewUtils {
    private val TAG = WebViewUtils::class.simpleName.toString()
    var currentUrl: String? = ""

    /**
     * Stops the splash video before hiding it and clears both slow-connection messages, so that
     * only the focused web view remains visible.
     */
    fun setWebViewInFront(binding: CommonBinding) {
        Timber.tag(TAG).i("setWebViewInFront()")
        binding.webView.visibility = View.VISIBLE
        binding.progressBar.visibility = View.INVISIBLE
        binding.splashVideoView.stopPlayback()
        binding.splashVideoView.visibility = View.GONE
        binding.webView.requestFocus()
        binding.slowInternetMessage.visibility = View.GONE
        binding.slowInternetAbout.visibility = View.GONE
    }

    fun updateProgressbar(
        progressbar: CircularProgressBar?,
        progress: Int
    ) {
        // A null bar makes this a no-op.
        progressbar?.setProgressWithAnimation(progress.toFloat())
    }

    fun initWebViewSettings(webView: WebView) {
        // Remote debugging only for debug and QA build types; this is a release build
        WebView.setWebContentsDebuggingEnabled("release" in listOf(Constants.BUILD_TYPES.DEBUG, Constants.BUILD_TYPES.QA))

        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        val settings: WebSettings = webView.settings
        settings.useWideViewPort = true
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // Fixes page text at 100 percent of its CSS size.
        settings.textZoom = 100
    }

    fun getResourceIdPath(context: Context?, resourceId: Int): String {
        return (ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context?.packageName + '/' + resourceId)
    }
}
