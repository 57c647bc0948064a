/*
 * Contract for a remote URL store that groups config values into app, deep-link and web maps and
 * signals readiness.
 */
package mx.selnelin.common.services.remoteconfig

import java.util.HashMap

interface IRemoteConfig {
    fun getAppUrls(): HashMap<String, String>
    fun getDeepLinkUrls(): HashMap<String, String>
    fun getWebUrls(): HashMap<String, String>
    fun init(remoteConfigDefaultsXml: Int)
    fun doWhenConfigIsReady(callback: () -> Unit)
    fun webUrls(startWith: String): List<String>
}
