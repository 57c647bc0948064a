package mx.selnelin.casino

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.FirebaseApp
import mx.selnelin.common.data.LocalDataBase
import mx.selnelin.common.network.NetworkClient
import mx.selnelin.common.utils.WebViewUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import timber.log.Timber

/**
 * Starts the app as a user does: the application from the manifest (Robolectric creates it before
 * each test), then the launcher activity. The IP geolocation API is a MockWebServer on this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val server = MockWebServer()
    /** The activities this test started; they end with it, as they would with the app's process. */
    val activities = mutableListOf<ActivityController<*>>()

    @Before
    fun playTheHost() {
        // The tests call the network callbacks themselves, as the host would.
        System.setProperty("robolectric.notifyCapabilityChanges", "false")
        networkUp(true)
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS) // answered at an earlier start
        server.start()
        loadKoinModules(module { single { NetworkClient(get(), server.url("/").toString()) } })
    }

    @After
    fun stopApp() {
        // Destroyed first: their view models' work (an IP look-up that the server's shutdown fails,
        // say) would otherwise go on after this test, into the next one.
        activities.forEach { it.close() }
        shadowOf(Looper.getMainLooper()).idle()
        // The app's objects keep what they took from Koin for the whole process (one app per process on
        // a device); Robolectric runs every test in one process, so each test leaves them as it found them.
        val preferences = LocalDataBase::class.java.getDeclaredMethod("getSharedPreferences").apply { isAccessible = true }
        (preferences.invoke(LocalDataBase) as SharedPreferences).edit().clear().commit()
        WebViewUtils.currentUrl = ""
        stopKoin()
        FirebaseApp.clearInstancesForTest()
        Timber.uprootAll()
        server.shutdown()
    }

    /** Plays the device's network: the active network has internet access or not. */
    fun networkUp(up: Boolean) {
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (up) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    fun ipCountry(code: String) = server.enqueue(MockResponse().setBody("""{"status":"success","countryCode":"$code"}"""))

    /** An IP look-up left unanswered (until OkHttp's 10 s timeout), so the location check does not navigate. */
    fun ipPending() = server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))

    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent = launcherIntent()): ActivityController<CasinoMainActivity> {
        val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
        return (Robolectric.buildActivity(activityClass, intent).also { activities += it }.setup()) as ActivityController<CasinoMainActivity>
    }

    /** Runs the main looper (and lets background work go on) until [done] holds, for at most 10 s. */
    fun idleUntil(state: () -> Any? = { null }, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "condition not reached in 10 s: ${state()}" }
            Thread.sleep(20)
        }
    }

    fun shownFragment(activity: CasinoMainActivity): Fragment? =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment
}
