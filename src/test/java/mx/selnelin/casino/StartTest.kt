package mx.selnelin.casino

import android.view.View
import mx.selnelin.common.data.LocalDataBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun appStartSeedsOrganicFlagAndConfigDefaults() {
        assertTrue(app is CasinoApp)
        assertEquals("false", LocalDataBase.get("is_non_organic_install"))
    }

    @Test
    fun launcherShowsSplashThenLoadsHome() {
        ipCountry("MX")
        val activity = launch().get()
        val fragment = shownFragment(activity) as CasinoWebViewFragment
        val view = fragment.requireView()
        val webView = view.findViewById<android.webkit.WebView>(R.id.webview)!!
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.splashVideo)!!.visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.lottieAnimationView)!!.visibility)
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("https://casino.example.com/home?app=true", shadowOf(webView).lastLoadedUrl)
    }
}
