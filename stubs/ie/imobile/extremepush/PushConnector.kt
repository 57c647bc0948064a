// Stand-in for the XtremePush SDK, which no registry here serves: a push service that keeps what it
// is handed (its keys, deep-link listener, user, events, token and messages). No server is behind it,
// so no device id is ever assigned.
package ie.imobile.extremepush

import android.app.Application
import android.content.Context
import com.google.firebase.messaging.RemoteMessage

class PushConnector private constructor(
    val appKey: String,
    val senderId: String,
    val deeplinkListener: DeeplinkListener?,
) {
    var user: String? = null
        private set
    val events = mutableListOf<Pair<String, Map<String, String>?>>()

    fun setUser(user: String) {
        this.user = user
    }

    fun hitEvent(title: String) = hitEvent(title, null)

    fun hitEvent(title: String, data: HashMap<String, String>?) {
        synchronized(events) { events.add(title to data?.let { HashMap(it) }) }
    }

    /** No server assigns this device an id, so the info holds none. */
    fun getDeviceInfo(context: Context): HashMap<String, Any?> = HashMap()

    class Builder(private val appKey: String, private val senderId: String) {
        private var deeplinkListener: DeeplinkListener? = null

        fun setDeliveryReceiptsEnabled(enabled: Boolean) = this
        fun setIcon(icon: String) = this
        fun setDeeplinkListener(listener: DeeplinkListener) = apply { deeplinkListener = listener }

        fun create(application: Application) {
            mPushConnector = PushConnector(appKey, senderId, deeplinkListener)
        }
    }

    companion object {
        lateinit var mPushConnector: PushConnector

        /** The last FCM token handed over. */
        @Volatile
        var token: String? = null
            private set

        /** The push payloads handed over, each as its data map. */
        val receivedMessages = mutableListOf<Map<String, String>>()

        /** A push of this service carries its payload as a JSON object under "message". */
        @JvmStatic
        fun isXpushMessage(context: Context, remoteMessage: RemoteMessage): Boolean =
            remoteMessage.data["message"]?.trimStart()?.startsWith("{") == true

        @JvmStatic
        fun fcmShareRemoteMessage(context: Context, remoteMessage: RemoteMessage) {
            synchronized(receivedMessages) { receivedMessages.add(HashMap(remoteMessage.data)) }
        }

        @JvmStatic
        fun fcmShareToken(context: Context, token: String) {
            this.token = token
        }
    }
}
