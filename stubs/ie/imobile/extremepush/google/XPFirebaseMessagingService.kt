// Stand-in for the XtremePush SDK, which no registry here serves: its messaging service hands
// messages and tokens to the push connector.
package ie.imobile.extremepush.google

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ie.imobile.extremepush.PushConnector

open class XPFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (PushConnector.isXpushMessage(this, remoteMessage)) PushConnector.fcmShareRemoteMessage(this, remoteMessage)
    }

    override fun onNewToken(token: String) {
        PushConnector.fcmShareToken(this, token)
    }
}
