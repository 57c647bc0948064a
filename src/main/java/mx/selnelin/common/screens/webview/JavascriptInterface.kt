package mx.selnelin.common.screens.webview

// Exposed to the JavaScript of the loaded page
class JavascriptInterface(
    val onGoToRegister: (registerUrl: String) -> Unit,
) {

    /**
     * Runs on a WebView thread, so onGoToRegister must not assume the main thread.
     */
    @android.webkit.JavascriptInterface
    fun goToRegister(registerUrl: String) {
        onGoToRegister(registerUrl)
    }
}
