/*
 * Forwards WebView navigation events to the lambdas the caller passes in. Mailto, tel and
 * WhatsApp-prefixed URLs are handed to the caller instead of being loaded. clearClientHistory only
 * sets a flag, and the next onPageFinished uses that flag to clear the back stack once. If the
 * render process crashes, the WebView is detached and destroyed, and its original URL is reported.
 */
package mx.selnelin.common.screens.webview

import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mx.selnelin.common.data.Constants
import timber.log.Timber

private const val TAG = "CommonWebViewClient"

class CommonWebViewClient(
    val onPageStarted: (String) -> Unit,
    val onLoadResource: (String) -> Unit,
    val onPageFinished: () -> Unit,
    val handleMailToRedirect: (String) -> Unit,
    val handleContacto: (String) -> Unit,
    val onWebViewCrash: (String) -> Boolean,
) : WebViewClient() {

    /**
     * Set by clearClientHistory and reset in onPageFinished, so history is cleared once, after the
     * next page finishes, not at the moment of the call.
     */
    private var shouldClearHistory = false

    override fun onPageStarted(
        view: WebView?,
        url: String,
        favicon: Bitmap?,
    ) {
        super.onPageStarted(view, url, favicon)
        onPageStarted.invoke(url)
    }

    override fun onLoadResource(view: WebView?, url: String) {
        // The callback runs in a new coroutine on the main dispatcher, so it may run after this
        // method has returned.
        CoroutineScope(Dispatchers.Main).launch {
            onLoadResource.invoke(url)
        }
    }

    override fun onPageFinished(
        view: WebView?,
        url: String?,
    ) {
        super.onPageFinished(view, url)
        // Resetting the flag here keeps the history of later page loads.
        if (shouldClearHistory) {
            view?.clearHistory()
            shouldClearHistory = false
        }

        onPageFinished.invoke()
    }

    // Handle redirects
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url: String = request.url.toString()

        Timber.tag(TAG).d("url about to load: $url")
        return when {
            // Only a URL of that scheme matches, not one that names it in its query. Returning true
            // stops the WebView from loading it.
            url.startsWith(Constants.Redirects.MAIL_TO) -> {
                handleMailToRedirect(url)
                true
            }
            url.startsWith(Constants.Redirects.TEL) || url.startsWith(Constants.Redirects.WHATSAPP) -> {
                handleContacto(url)
                true
            }
            else -> false
        }
    }

    fun clearClientHistory() {
        shouldClearHistory = true
    }

    override fun onRenderProcessGone(
        view: WebView?,
        detail: RenderProcessGoneDetail?,
    ): Boolean {
        // Only a crash is handled here. A render process killed by the system falls through to the
        // default handling.
        if (detail?.didCrash() == true) {
            var url = ""
            // The dead WebView can't be reused, so it is removed and destroyed. Returning true
            // tells the system the app has dealt with the loss.
            if (view != null) {
                url = view.originalUrl ?: ""
                (view.parent as? ViewGroup)?.removeView(view)
                view.destroy()
            }

            onWebViewCrash(url)

            return true
        }

        return super.onRenderProcessGone(view, detail)
    }
}
