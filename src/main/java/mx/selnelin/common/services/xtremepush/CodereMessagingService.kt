/*
 * Receives Firebase push messages and tokens. Messages that PushConnector recognises as its own
 * get an icon copied from their picture and are handed back to PushConnector. Other messages that
 * carry a notification payload are shown through NotificationsManager. New tokens are shared with
 * both PushConnector and AppsFlyer.
 */
package mx.selnelin.common.services.xtremepush

import android.content.Context

import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject

import ie.imobile.extremepush.PushConnector
import ie.imobile.extremepush.google.XPFirebaseMessagingService

import mx.selnelin.common.NotificationsManager
import mx.selnelin.common.services.analytics.AppsFlyer

import timber.log.Timber

class CodereMessagingService : XPFirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Data-only messages that PushConnector does not recognise fall through both branches and
        // are dropped without any log.
        if (PushConnector.isXpushMessage(this, remoteMessage)) {
            Timber.i("CodereMessagingService onMessageReceived()")
            // Runs before fcmShareRemoteMessage so the message is handed over only after its data
            // map has been edited.
            tryAddIconSameAsPicture(remoteMessage)
            PushConnector.fcmShareRemoteMessage(this, remoteMessage)
        } else if (remoteMessage.notification != null) {
            NotificationsManager.showGeneralNotification(
                this,
                remoteMessage.notification?.title.orEmpty(),
                remoteMessage.notification?.body.orEmpty()
            )
            Timber.i("onMessageReceived with no dataMessage Notification Body: " + remoteMessage.notification!!.body)
        }
    }

    private fun tryAddIconSameAsPicture(remoteMessage: RemoteMessage) {
        try {
            val data = remoteMessage.data
            if (data.isNotEmpty()) {
                // The "message" entry holds a JSON string; a malformed one makes Gson throw, and
                // the catch below logs it.
                val messageJson = remoteMessage.data["message"]?.let {
                    return@let Gson().fromJson(
                        it,
                        JsonObject::class.java
                    )
                }
                if (messageJson != null) {
                    // A missing "picture" attribute fails here and is reported by the catch below
                    val pictureAttribute = messageJson.get("picture")
                    // An empty picture string leaves the message untouched; otherwise the same
                    // picture value is added as "icon".
                    if (!pictureAttribute.asString.isNullOrEmpty()) {
                        messageJson.add(
                            "icon", pictureAttribute
                        )
                        data["message"] = messageJson.toString()
                    }
                }
            }

        } catch (e: Exception) {
            Timber.i("could not add icon to remoteMessage $e")
        }
    }

    /**
     * Re-register device into xtremePush with new token.
     */
    override fun onNewToken(token: String) {
        Timber.i("onNewTokenRefreshed token: $token")
        PushConnector.fcmShareToken(this, token)
        AppsFlyer.appsflyerInstance.updateServerUninstallToken(applicationContext, token)
    }
}
