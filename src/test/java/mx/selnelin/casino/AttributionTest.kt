/*
 * Drives the app's attribution paths. Deep links come from the push SDK's stored listener and from
 * AppsFlyer's private listener factories, which are reached by reflection; each link must load its
 * mapped page in the home web view. Conversion callbacks must store af_sub5 and the install flag,
 * and they must log events. The register cookie helper must append a creferer parameter built from
 * that stored state. Tests that need the web view start on home first. The others call the app's
 * objects directly, and AppTest clears preferences between tests.
 */
package mx.selnelin.casino

import android.content.Context
import android.webkit.WebView
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.deeplink.DeepLink
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.google.firebase.analytics.FirebaseAnalytics
import ie.imobile.extremepush.PushConnector
import java.lang.ref.WeakReference
import java.util.Base64
import mx.selnelin.common.data.LocalDataBase
import mx.selnelin.common.services.analytics.AppsFlyer
import mx.selnelin.common.utils.MexosBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Deep links, AppsFlyer's conversion data and the register cookie data. XtremePush's deep links go
 * through the listener that the app handed to the SDK at start (the stand-in keeps it). AppsFlyer's servers
 * are played by calling new listeners from the app's AppsFlyer factories (initDeepLinkListener,
 * initConversionListener), the same factories whose listeners initAppsFlyer hands to the real SDK.
 */
class AttributionTest : AppTest() {
    private lateinit var webView: WebView

    /**
     * An MX IP answer keeps the location check on the web view; waiting for a first load means any
     * later URL change comes from the link under test.
     */
    private fun startOnHome() {
        ipCountry("MX")
        val activity = launch().get()
        webView = shownFragment(activity)!!.requireView().findViewById(R.id.webview)!!
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
    }

    /**
     * Polls until the web view's last load equals url, reporting the last URL seen if 10 s pass.
     */
    private fun loads(url: String) = idleUntil({ shadowOf(webView).lastLoadedUrl }) { shadowOf(webView).lastLoadedUrl == url }

    private fun appsFlyerDeepLinkListener() = AppsFlyer::class.java.getDeclaredMethod("initDeepLinkListener")
        .apply { isAccessible = true }.invoke(AppsFlyer) as DeepLinkListener

    /**
     * Plays a successful conversion callback with data, through a fresh listener from the private
     * factory.
     */
    private fun conversion(data: Map<String, Any>) = (AppsFlyer::class.java.getDeclaredMethod("initConversionListener", Context::class.java)
        .apply { isAccessible = true }.invoke(AppsFlyer, app) as AppsFlyerConversionListener).onConversionDataSuccess(data)

    /**
     * Builds af_sub5 values in the encoded form the register cookie helper decodes.
     */
    private fun base64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())

    @Test
    fun xtremePushDeepLinksLoadThroughTheDeepLinkTable() {
        startOnHome()
        // The app must have registered a listener at start, or the !! fails the test.
        val sdkListener = PushConnector.mPushConnector.deeplinkListener!!
        // A bare key is looked up in the deep link table; a full URL below is loaded as it is.
        sdkListener.deeplinkReceived("promociones", WeakReference(app))
        loads("https://casino.example.com/promociones")
        sdkListener.deeplinkReceived("https://casino.example.com/jackpots/mega", WeakReference(app))
        loads("https://casino.example.com/jackpots/mega")
        // The register page also gets from=deeplink and the cookie data; no conversion was seen,
        // so the install counts as organic.
        sdkListener.deeplinkReceived("registro", WeakReference(app))
        loads("https://casino.example.com/registro?from=deeplink&creferer=organic_install")
    }

    @Test
    fun appsFlyerDeepLinkLoadsAndKeepsAfSub5() {
        startOnHome()
        // deep_link_value is the page key; af_sub5 must be stored exactly as received, still
        // encoded.
        val link = DeepLink.values(JSONObject(mapOf("deep_link_value" to "jackpots", "af_sub5" to "c3ViNQ==", "is_deferred" to false)))
        appsFlyerDeepLinkListener().onDeepLinking(DeepLinkResult(link, null))
        loads("https://casino.example.com/jackpots")
        assertEquals("c3ViNQ==", LocalDataBase.get("af_sub5_data"))
    }

    @Test
    fun nonOrganicConversionKeepsAfSub5AndMarksTheInstall() {
        // Taken before the conversion; its last entry must be the install event with no data.
        val events = PushConnector.mPushConnector.events
        conversion(mapOf("af_status" to "Non-organic", "is_first_launch" to true, "af_sub5" to "abc"))
        assertEquals("abc", LocalDataBase.get("af_sub5_data"))
        assertEquals("true", LocalDataBase.get("is_non_organic_install"))
        assertEquals("App_install" to null, events.last())
    }

    @Test
    fun organicFirstLaunchSendsFirstLaunchEventsAndLaterLaunchesNone() {
        val firebase = FirebaseAnalytics.getInstance(app).loggedEvents
        val before = firebase.size
        // A blank af_sub5 is stored as an empty string, and an organic install stores the flag as
        // "false".
        conversion(mapOf("af_status" to "Organic", "is_first_launch" to true, "af_sub5" to " "))
        assertEquals("", LocalDataBase.get("af_sub5_data"))
        assertEquals("false", LocalDataBase.get("is_non_organic_install"))
        // single() also proves that exactly one push event was sent.
        assertEquals("App_install" to null, PushConnector.mPushConnector.events.single())
        assertEquals("af_first_launch", firebase.last().first)
        assertEquals("Organic", firebase.last().second.getString("af_status"))

        // A later launch must add no push event and no Firebase event.
        conversion(mapOf("af_status" to "Organic", "is_first_launch" to false))
        assertEquals(1, PushConnector.mPushConnector.events.size)
        assertEquals(before + 1, firebase.size)
    }

    @Test
    fun registerCookieDataFollowsTheInstallAndAfSub5() {
        val page = "https://casino.example.com/registro"
        // With the flag seeded "false" at start, the install reads as organic; a null page yields
        // null.
        assertEquals("$page?creferer=organic_install", MexosBridge.appendRegisterCookieData(page))
        assertNull(MexosBridge.appendRegisterCookieData(null))

        LocalDataBase.set("is_non_organic_install", "true")
        // A non-organic install with no af_sub5, or with the literal text "null", reports missing
        // data.
        assertEquals("$page?creferer=mexos_data_is_null", MexosBridge.appendRegisterCookieData(page))
        LocalDataBase.set("af_sub5_data", "null")
        assertEquals("$page?creferer=mexos_data_is_null", MexosBridge.appendRegisterCookieData(page))

        // Text that is not base64, decoded text without creferer, and an empty creferer each
        // report invalid data.
        LocalDataBase.set("af_sub5_data", "not base64!")
        assertEquals("$page?creferer=mexos_data_invalid", MexosBridge.appendRegisterCookieData(page))
        LocalDataBase.set("af_sub5_data", base64("advertiser=a&profileid=p"))
        assertEquals("$page?creferer=mexos_data_invalid", MexosBridge.appendRegisterCookieData(page))
        LocalDataBase.set("af_sub5_data", base64("advertiser=a&profileid=p&creferer="))
        assertEquals("$page?creferer=mexos_data_invalid", MexosBridge.appendRegisterCookieData(page))

        LocalDataBase.set("af_sub5_data", base64("advertiser=a&ProfileId=p&creferer=c"))
        // Valid data is appended as decoded, after the existing query with &; the key ProfileId
        // keeps its case.
        assertEquals("$page?x=1&advertiser=a&ProfileId=p&creferer=c", MexosBridge.appendRegisterCookieData("$page?x=1"))
    }
}
