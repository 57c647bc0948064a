/*
 * Remote-config key names for casino web and app URLs, read by CasinoWebViewFragmentViewModel
 * through unqualified RemoteConfigKeys references.
 */
package mx.selnelin.casino

object RemoteConfigKeys {

    const val WEB_LOGIN = "web_login"
    const val APP_LOGIN = "app_login"

    const val WEB_DEPOSIT = "web_deposit"
    const val WEB_CASINO = "web_casino"
    const val WEB_APUESTAS_BASE = "web_apuestas_base"

    const val WEB_REGISTER = "web_register"
    const val APP_REGISTER = "app_register"

    const val WEB_LOGIN_POPUP_EVENT = "web_login_popup_event"
}
