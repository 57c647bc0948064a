/*
 * Resolves a deep link through the remote-config table, keyed by its lowercase form, and falls
 * back to returning https links unchanged.
 */
package mx.selnelin.common.utils

import java.util.Locale

import mx.selnelin.common.services.remoteconfig.RemoteConfig

object DeepLinks {

  fun getUrl(deepLink: String): String {
    val deepLinksUrls = RemoteConfig.getDeepLinkUrls()

    return deepLinksUrls[deepLink.lowercase(Locale.ROOT)]
      ?: if (deepLink.startsWith("https://")) {
        deepLink
      } else {
        ""
      }
  }
}
