/*
 * Casino routing for the shared web view: each page start may swap a web page for its app
 * counterpart from remote config and records in LocalDataBase whether the user came from casino,
 * sports or registration. After login that record decides whether to jump to the app home. Every
 * URL loaded here, and homePageUrl, first goes through XtremePush.appendXpDeviceIdParam.
 */
package mx.selnelin.casino

import mx.selnelin.common.data.Constants.DataBase.KEYS.FROM_ACTION
import mx.selnelin.common.data.Constants.DataBase.VALUES.CASINO
import mx.selnelin.common.data.Constants.DataBase.VALUES.FROM_REGISTER
import mx.selnelin.common.data.Constants.DataBase.VALUES.RESET
import mx.selnelin.common.data.Constants.DataBase.VALUES.SPORTS
import mx.selnelin.common.data.LocalDataBase
import mx.selnelin.common.data.StringProvider
import mx.selnelin.common.screens.webview.URLNavigator
import mx.selnelin.common.screens.webview.WebViewFragmentViewModel
import mx.selnelin.common.services.Analytics
import mx.selnelin.common.services.remoteconfig.RemoteConfig
import mx.selnelin.common.services.remoteconfig.RemoteConfigKeys.APP_HOME
import mx.selnelin.common.services.xtremepush.XtremePush
import mx.selnelin.common.utils.MexosBridge
import timber.log.Timber

class CasinoWebViewFragmentViewModel(
    stringProvider: StringProvider,
    analytics: Analytics,
    urlNavigator: URLNavigator
) : WebViewFragmentViewModel(stringProvider, analytics, urlNavigator) {

    override fun onPageStarted(url: String) {
        Timber.i("initWebView():onPageStarted\n$url")

        // Exact match only; if APP_HOME is missing or empty, the page loads as is and FROM_ACTION
        // is left unchanged. Unqualified RemoteConfigKeys is this package's object, while APP_HOME
        // comes from the common one.
        if (url == RemoteConfig.getWebUrls()[RemoteConfigKeys.WEB_CASINO]) {
            RemoteConfig.getAppUrls()[APP_HOME]?.let {
                if (it.isNotEmpty()) {
                    loadUrl(XtremePush.appendXpDeviceIdParam(it))
                    Timber.i("initWebView():onPageStartedAfterManipulation\n$it")
                    LocalDataBase.set(FROM_ACTION, CASINO)
                }
            }
        } else if (url.containsNonNull(RemoteConfig.getWebUrls()[RemoteConfigKeys.WEB_APUESTAS_BASE])) {
            LocalDataBase.set(FROM_ACTION, SPORTS)
        }

        // Gets the original url even when the casino redirect above was issued.
        handleRedirects(url)
    }

    override fun onLoadResource(url: String) {
        super.onLoadResource(url)
    }

    override fun handleRedirects(url: String) {
        val loginPopupEvent = url.containsNonNull(RemoteConfig.getWebUrls()[RemoteConfigKeys.WEB_LOGIN_POPUP_EVENT])
        val casinoLogin = url == RemoteConfig.getWebUrls()[RemoteConfigKeys.WEB_LOGIN]
        // Register needs an exact entry in the WEB_REGISTER urls, whereas the login popup check
        // uses containsNonNull.
        val webRegister = RemoteConfig.webUrls(RemoteConfigKeys.WEB_REGISTER).contains(url)

        // Login wins: a URL matching both a login and a register check loads APP_LOGIN and leaves
        // FROM_ACTION alone.
        if (loginPopupEvent || casinoLogin) {
            RemoteConfig.getAppUrls()[RemoteConfigKeys.APP_LOGIN]?.let {
                if (it.isNotEmpty()) {
                    loadUrl(XtremePush.appendXpDeviceIdParam(it))
                }
            }
        } else if (webRegister) {
            RemoteConfig.getAppUrls()[RemoteConfigKeys.APP_REGISTER]?.let {
                if (it.isNotEmpty()) {
                    // Device id parameter is appended first, then the register cookie data is
                    // added to that result.
                    loadUrl(MexosBridge.appendRegisterCookieData(XtremePush.appendXpDeviceIdParam(it)))
                    LocalDataBase.set(FROM_ACTION, FROM_REGISTER)
                    Timber.i("initWebView(): onLoadResource(): register: $it")
                }
            }
        }
    }

    override fun loginEvent(username: String, userId: String) {
        super.loginEvent(username, userId)

        Timber.i("LoginEvent username: $username")
        Timber.i("LoginEvent userId: $userId")

        // Set by onPageStarted or handleRedirects; FROM_REGISTER or RESET do not lead to the app
        // home.
        val action = LocalDataBase.get(FROM_ACTION)

        // Go to the app home when the login came from the sports or casino pages
        if (action == SPORTS || action == CASINO) {
            RemoteConfig.getAppUrls()[APP_HOME]?.let {
                if (it.isNotEmpty()) {
                    loadUrl(XtremePush.appendXpDeviceIdParam(it))
                    Timber.i("URL IS $it from Login")
                }
            }
        }

        // Cleared on every login, so a later login returns home only if a casino or sports page
        // started again in between.
        LocalDataBase.set(FROM_ACTION, RESET)
    }

    override val homePageUrl: String get() {
        val homeAppUrl = RemoteConfig.getAppUrls()[APP_HOME]
        val homeWebUrl = RemoteConfig.getWebUrls()[RemoteConfigKeys.WEB_CASINO]

        // For example, APP_HOME empty and WEB_CASINO set gives the web casino URL with the device
        // id parameter; with both missing, an empty string is passed.
        return if (!homeAppUrl.isNullOrEmpty()) {
            XtremePush.appendXpDeviceIdParam(homeAppUrl)
        } else {
            XtremePush.appendXpDeviceIdParam(homeWebUrl.orEmpty())
        }
    }
}
