// Stand-in for Firebase Remote Config, which no registry here serves: only the members the app calls.
// There is no config server behind it, so fetchAndActivate always fails and the app takes the defaults
// that setDefaultsAsync really reads from the defaults XML resource.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException
import org.xmlpull.v1.XmlPullParser

fun interface FirebaseRemoteConfigValue {
    fun asString(): String
}

/** No config server is fetched from, so the settings hold nothing; the builder takes what the app sets. */
class FirebaseRemoteConfigSettings {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60
        var fetchTimeoutInSeconds: Long = 60

        fun build() = FirebaseRemoteConfigSettings()
    }
}

class FirebaseRemoteConfig internal constructor(private val context: Context) {
    private val defaults = LinkedHashMap<String, String>()

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = synchronized(defaults) { defaults.mapValues { (_, value) -> FirebaseRemoteConfigValue { value } } }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun fetchAndActivate(): Task<Boolean> = Tasks.forException(IOException("no Remote Config server is reachable"))

    /** Reads a `<defaultsMap><entry><key/><value/></entry></defaultsMap>` XML resource. */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parsed = LinkedHashMap<String, String>()
        val parser = context.resources.getXml(resourceId)
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text.trim()
                    "value" -> value = parser.text.trim()
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry") { key?.let { parsed[it] = value ?: "" }; key = null; value = null }
                    tag = null
                }
            }
        }
        synchronized(defaults) { defaults.clear(); defaults.putAll(parsed) }
        return Tasks.forResult(null)
    }
}
