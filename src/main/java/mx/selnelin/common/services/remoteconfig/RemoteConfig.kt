/*
 * Loads Firebase Remote Config and sorts every value into three URL maps by key prefix. init
 * applies fetch settings, then fetchAndActivate's listener, or on failure the defaults resource,
 * leads to getUrlsFromConfig, which fills the maps and sets the volatile ready flag.
 * doWhenConfigIsReady waits on that flag before calling back, so init must run first.
 */
package mx.selnelin.common.services.remoteconfig

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mx.selnelin.common.CommonApp
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

object RemoteConfig : IRemoteConfig, KoinComponent {

    val context: CommonApp by inject()

    /**
     * Resource id kept so fetchConfig's failure branch can fall back to it; null until init runs.
     */
    private var remoteConfigDefaultsXml: Int? = null
    private val appUrls = HashMap<String, String>()
    private val deepLinkUrls = HashMap<String, String>()
    private val webUrls = HashMap<String, String>()

    @Volatile
    private var isConfigInitialized: Boolean = false

    override fun getAppUrls(): HashMap<String, String> = appUrls

    override fun getDeepLinkUrls(): HashMap<String, String> = deepLinkUrls

    override fun getWebUrls(): HashMap<String, String> = webUrls

    override fun init(remoteConfigDefaultsXml: Int) {
        this.remoteConfigDefaultsXml = remoteConfigDefaultsXml
        Firebase.remoteConfig.setConfigSettingsAsync(
            remoteConfigSettings {
                // Server fetches are throttled to one per 1800 seconds; within that window
                // fetchAndActivate serves cached values.
                minimumFetchIntervalInSeconds = 30 * 60
                fetchTimeoutInSeconds = 10
            })
        fetchConfig()
    }

    override fun doWhenConfigIsReady(callback: () -> Unit) {
        // The callback runs on an IO worker thread, not the caller's, once the flag read here
        // turns true.
        CoroutineScope(Dispatchers.IO).launch {
            // Polls until the remote values have been loaded
            while (!isConfigInitialized) {
                Timber.tag("Remote Config").d("remoteConfig not ready")
            }

            Timber.tag("Remote Config").d("remoteConfig is ready")
            callback()
        }
    }

    override fun webUrls(startWith: String): List<String> = getWebUrls()
        .filter { it.key.startsWith(prefix = startWith, ignoreCase = true) }
        .values.toList()

    private fun getUrlsFromConfig() {
        val remoteConfig = Firebase.remoteConfig.all
        for ((key, value) in remoteConfig) {
            // Lowercasing makes routing case-insensitive: APP_Home lands in appUrls as app_home,
            // and a key like promo_banner falls into deepLinkUrls.
            val remoteKey: String = key.lowercase()
            val remoteValue = value.asString()
            when {
                remoteKey.startsWith("app_") -> appUrls[remoteKey] = remoteValue
                remoteKey.startsWith("web_") -> webUrls[remoteKey] = remoteValue
                else -> deepLinkUrls[remoteKey] = remoteValue
            }
        }
        // True only if at least one value exists, whether fetched or from defaults.
        isConfigInitialized = remoteConfig.isNotEmpty()
    }

    private fun fetchConfig() {
        Firebase.remoteConfig.fetchAndActivate()
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    getUrlsFromConfig()
                } else {
                    // On fetch failure the maps are filled from the defaults resource given to
                    // init instead.
                    remoteConfigDefaultsXml?.let { remoteDefaultsXml ->
                        Firebase.remoteConfig.setDefaultsAsync(remoteDefaultsXml)
                            .addOnCompleteListener {
                                getUrlsFromConfig()
                            }
                    }
                }
            }
    }
}
