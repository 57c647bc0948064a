/*
 * Sets up PushConnector with the Firebase token and routes its deep links, once remote config is
 * ready, to one callback supplied by the app. setDeepLinkListener must be called before any link
 * arrives, because the callback is lateinit and reading it earlier throws.
 */
package mx.selnelin.common.services.xtremepush

import android.app.Application
import android.content.Context

import com.google.firebase.messaging.FirebaseMessaging

import ie.imobile.extremepush.DeeplinkListener
import ie.imobile.extremepush.PushConnector

import java.lang.ref.WeakReference

import mx.selnelin.common.services.remoteconfig.RemoteConfig
import mx.selnelin.common.utils.DeepLinks

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object XtremePush : DeeplinkListener, KoinComponent {

    private lateinit var onUrlDeepLink: ((String) -> Unit)

    /**
     * Injected by Koin and used only for the device info lookup; initXtremePush takes its own
     * Application argument instead.
     */
    val context: Application by inject()

    fun initXtremePush(context: Application, xtremePushKey: String, senderId: String) {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            PushConnector.fcmShareToken(context, token)
        }

        PushConnector.Builder(xtremePushKey, senderId)
            .setDeliveryReceiptsEnabled(true)
            .setIcon("codere_notification_icon_white")
            .setDeeplinkListener(this)
            .create(context)
    }

    override fun deeplinkReceived(link: String, uiReference: WeakReference<Context>) {
        if (link.isNotEmpty()) {
            RemoteConfig.doWhenConfigIsReady {
                // Links that remote config does not know and that are not https resolve to an
                // empty string, which is still passed to the callback.
                val finalUrl = DeepLinks.getUrl(link)
                onUrlDeepLink(finalUrl)
            }
        }
    }

    fun setDeepLinkListener(onUrlDeepLink: ((String) -> Unit)) {
        this.onUrlDeepLink = onUrlDeepLink
    }

    fun appendXpDeviceIdParam(url: String): String {
        return "${url}${if (deviceId.isNotEmpty()) "&$XP_PUSH_DEVICE_ID_PARAM=$deviceId" else ""}"
    }

    private val deviceId get(): String = PushConnector.mPushConnector.getDeviceInfo(context)[XP_PUSH_DEVICE_ID_QUERY_KEY] as String? ?: ""

    const val XTREME_PUSH_MESSAGE_KEY = "ie.imobile.extremepush.GCMIntenService.extras_push_message"

    private const val XP_PUSH_DEVICE_ID_PARAM = "xpid"
    private const val XP_PUSH_DEVICE_ID_QUERY_KEY = "XPushDeviceID"
}
