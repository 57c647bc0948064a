/*
 * Publishes URLs through a state flow, so collectors get only the latest value and a repeat of the
 * current URL isn't re-emitted.
 */
package mx.selnelin.common.screens.webview

import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

class URLNavigator {
    val stateFlow: MutableStateFlow<String?> = MutableStateFlow(null)

    suspend fun loadUrl(url: String?) {
        Timber.d("loadUrl: $url")
        stateFlow.emit(url)
    }
}
