/*
 * Checks app start and the launcher activity. Creating the application must plant one Timber tree
 * and configure the push SDK. It must expose Remote Config's default URL maps once its fetch has
 * failed, and it must seed the install flag to "false" only while the flag is unset. The launcher
 * must show a splash while the home page loads, and a copy that is not the task root must finish
 * at once.
 */
package mx.selnelin.casino

import android.view.View
import android.webkit.WebView
import ie.imobile.extremepush.PushConnector
import mx.selnelin.common.data.LocalDataBase
import mx.selnelin.common.services.remoteconfig.RemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.stopKoin
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

class StartTest : AppTest() {

    @Test
    fun appStartSetsUpServicesAndSeedsTheOrganicFlagOnlyWhenUnset() {
        assertTrue(app is CasinoApp)
        assertEquals(1, Timber.treeCount)
        assertEquals("placeholder-xtremepush-key", PushConnector.mPushConnector.appKey)
        assertEquals("000000000000", PushConnector.mPushConnector.senderId)
        idleUntil { RemoteConfig.getAppUrls().isNotEmpty() } // the fetch fails: the defaults XML
        assertEquals("https://casino.example.com/home?app=true", RemoteConfig.getAppUrls()["app_home"])
        assertEquals("https://casino.example.com/", RemoteConfig.getWebUrls()["web_casino"])
        assertEquals("https://casino.example.com/promociones", RemoteConfig.getDeepLinkUrls()["promociones"])
        assertEquals("false", LocalDataBase.get("is_non_organic_install"))

        // Re-running onCreate needs Koin stopped and trees uprooted, as in a fresh process; the
        // stored "true" must survive it.
        LocalDataBase.set("is_non_organic_install", "true")
        stopKoin()
        Timber.uprootAll()
        app.onCreate()
        assertEquals("true", LocalDataBase.get("is_non_organic_install"))
    }

    @Test
    fun launcherShowsSplashThenLoadsHome() {
        ipCountry("MX")
        val activity = launch().get()
        val fragment = shownFragment(activity) as CasinoWebViewFragment
        val view = fragment.requireView()
        val webView = view.findViewById<WebView>(R.id.webview)!!
        // Splash video and animation are visible right after setup, before home has loaded.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.splashVideo)!!.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.lottieAnimationView)!!.visibility)
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("https://casino.example.com/home?app=true", shadowOf(webView).lastLoadedUrl)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun secondLauncherCopyOnTopOfTheTaskFinishesItself() {
        ipCountry("MX")
        val controller = org.robolectric.Robolectric.buildActivity(CasinoMainActivity::class.java, launcherIntent()).also { activities += it }
        // Set before setup, so the activity's creation already sees a task whose root is another
        // activity.
        shadowOf(controller.get()).setIsTaskRoot(false)
        controller.setup()
        assertTrue(controller.get().isFinishing)
    }
}
