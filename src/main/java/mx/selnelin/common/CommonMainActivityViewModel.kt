/*
 * This view model turns in-app update progress into snackbar events, sends deep links from
 * AppsFlyer and XtremePush to the URL navigator, and wraps the network connectivity checks for the
 * activity. The update listener and both deep link listeners are set in init. The update
 * registration is released in onCleared. UI work reaches the activity through the events flow,
 * which it must collect.
 */
package mx.selnelin.common

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mx.selnelin.common.data.JsonUserDataFields
import mx.selnelin.common.data.LocalDataBase
import mx.selnelin.common.data.StringProvider
import mx.selnelin.common.screens.webview.URLNavigator
import mx.selnelin.common.services.Analytics
import mx.selnelin.common.services.InAppUpdateManager
import mx.selnelin.common.services.analytics.AppsFlyer
import mx.selnelin.common.services.xtremepush.XtremePush
import mx.selnelin.common.utils.ConnectivityState
import mx.selnelin.common.utils.MexosBridge
import mx.selnelin.common.utils.NetworkConnectionListener
import mx.selnelin.common.utils.NetworkConnectivityHelper
import mx.selnelin.common.utils.launchOnIo

class CommonMainActivityViewModel(
    private val stringProvider: StringProvider,
    private val analytics: Analytics,
    private val inAppUpdateManager: InAppUpdateManager,
    private val urlNavigator: URLNavigator,
) : ViewModel() {
    /**
     * A MutableSharedFlow made with defaults has no replay or buffer. Each emit waits until every
     * current collector has the value, and an event emitted while nothing collects is dropped.
     */
    val events = MutableSharedFlow<Events>()
    val networkConnectionState = MutableSharedFlow<ConnectivityState>()
    init {
        // Pending and downloaded are matched by equality. Downloading is matched by type because
        // it carries byte counts. Any other update event is ignored.
        inAppUpdateManager.setEventListener {
            if (it == InAppUpdateManager.Events.InstallPending) {
                viewModelScope.launch {
                    events.emit(Events.ShowSnackBar.DownloadPending(stringProvider.get(R.string.pending_download)))
                }
            } else if (it is InAppUpdateManager.Events.InstallDownloading) {
                viewModelScope.launch {
                    // For example, 2,500,000 of 10,000,000 bytes gives 25. A total of zero makes
                    // the Double NaN or Infinity, which Kotlin's toInt turns into 0 or
                    // Int.MAX_VALUE.
                    val percent = ((it.bytesDownloaded.toDouble() * 100 / it.totalBytesToDownload).toInt())
                    events.emit(
                        Events.ShowSnackBar.Downloading(
                            stringProvider.getStringWithParam(
                                R.string.update_downloading,
                                percent.toString()
                            )
                        )
                    )
                }
            } else if (it == InAppUpdateManager.Events.InstallDownloaded) {
                viewModelScope.launch {
                    // The collector shows both texts and runs the action lambda from the snackbar
                    // button, which calls completeUpdate.
                    events.emit(Events.ShowSnackBar.DownloadReady(
                        stringProvider.get(R.string.update_downloaded),
                        stringProvider.get(R.string.update_btn)
                    ) {
                        inAppUpdateManager.completeUpdate()
                    })
                }
            }
        }

        // Links from both SDKs share one handler, so they get the same prefix handling.
        AppsFlyer.setDeepLinkListener {
            handleDeepLink(it)
        }

        XtremePush.setDeepLinkListener {
            handleDeepLink(it)
        }
    }

    // Register and login links get extra tracking data appended before loading
    private fun handleDeepLink(url: String) = launchOnIo {
        // Blank links are dropped, so nothing is loaded.
        if (url.isNotBlank()){
            val target = when {
                // The register prefix is checked first, so a link matching both prefixes takes the
                // register branch.
                url.startsWith(stringProvider.get(R.string.register_base_url)) -> {
                    MexosBridge.appendRegisterCookieData(url)
                }
                url.startsWith(stringProvider.get(R.string.login_base_url)) -> {
                    XtremePush.appendXpDeviceIdParam(url)
                }
                else -> url
            }
            urlNavigator.loadUrl(target)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The listener set in init is unregistered here, when the view model is cleared.
        inAppUpdateManager.unregisterInAppUpdate()
    }

    sealed class Events {
        sealed class ShowSnackBar : Events() {
            class DownloadPending(val text: String) : ShowSnackBar()

            class Downloading(val text: String) : ShowSnackBar()

            /**
             * The action is held here as a lambda, so the snackbar can finish the update without
             * holding the update manager.
             */
            class DownloadReady(val text: String, val actionText: String, val action: () -> Unit) :
                ShowSnackBar()
        }

        object ResetWebViewFragment: Events()
    }

    fun handleIntent(intent: Intent?) {
        if (intent != null) {
            val extras = intent.extras
            // A null intent or missing extras does nothing. Only intents whose extras carry the
            // push message key go on.
            if (extras != null && extras.containsKey(XtremePush.XTREME_PUSH_MESSAGE_KEY)) {
                LocalDataBase.get(JsonUserDataFields.USERNAME_USER_DATA.value)
            }
        }
    }

    fun resetWebViewFragment(lastUrl: String) = launchOnIo{
        // The navigator gets lastUrl before the reset event is emitted, so collectors rebuilding
        // the fragment find it already set.
        urlNavigator.loadUrl(lastUrl)
        events.emit(Events.ResetWebViewFragment)
    }

    fun performIfInternetConnectionNotAvailable(context: Context, action: () -> Unit) {
        // The action runs only when no connection is available, and always on the main dispatcher,
        // whatever thread the caller uses.
        if (!NetworkConnectivityHelper.isNetworkConnectionAvailable(context)) {
            viewModelScope.launch {
                withContext(Dispatchers.Main) {
                    action.invoke()
                }
            }
        }
    }

    /**
     * This passes through to the helper. Pair it with stopMonitoringNetworkConnectivity using the
     * same context.
     */
    fun monitorNetworkConnectivity(context:Context, listener: NetworkConnectionListener){
        NetworkConnectivityHelper.monitorNetworkConnectivity(context, listener)
    }

    fun stopMonitoringNetworkConnectivity(context:Context){
        NetworkConnectivityHelper.stopMonitoringNetworkConnectivity(context)
    }

}
