/*
 * Names a Remote Config key; app_home's prefix routes its value into appUrls.
 */
package mx.selnelin.common.services.remoteconfig

object RemoteConfigKeys {
    const val APP_HOME = "app_home"
}
