/*
 * Checks the connection-lost flow. The tests play the host: networkUp flips the active network's
 * internet capability, and the tests then call the registered ConnectivityManager callbacks
 * themselves. A pending IP look-up keeps the location check from moving off the web view.
 */
package mx.selnelin.casino

import android.net.ConnectivityManager
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mx.selnelin.common.CommonMainActivityViewModel
import mx.selnelin.common.databinding.ConnectionInternetNotAvaliableBinding
import mx.selnelin.common.screens.connection.InternetConnectionLostFragment
import mx.selnelin.common.utils.ConnectivityState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Shadows.shadowOf

class ConnectivityTest : AppTest() {
    private val manager get() = app.getSystemService(ConnectivityManager::class.java)!!
    /**
     * Iterates a copy, so the loop is unaffected if a callback changes the registered set.
     */
    private fun networkCallbacks() = shadowOf(manager).networkCallbacks.toList()

    private fun launchWithoutNetwork(): CasinoMainActivity {
        ipPending()
        // Offline before launch, so the start-up check finds no internet and shows the screen.
        networkUp(false)
        val activity = launch().get()
        idleUntil { shownFragment(activity) is InternetConnectionLostFragment }
        return activity
    }

    @Test
    fun noNetworkOnResumeShowsConnectionLostUntilItIsBack() {
        val activity = launchWithoutNetwork()
        val screen = ConnectionInternetNotAvaliableBinding.bind(shownFragment(activity)!!.requireView())
        // Still offline, so the click must leave the screen in place.
        screen.btnTryAgain.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownFragment(activity) is InternetConnectionLostFragment)

        networkUp(true)
        // Capabilities change first, so any check that the callback starts already sees internet.
        networkCallbacks().forEach { it.onAvailable(manager.activeNetwork!!) }
        idleUntil { shownFragment(activity) is CasinoWebViewFragment }
    }

    @Test
    fun tryAgainReturnsOnceTheNetworkIsBack() {
        val activity = launchWithoutNetwork()
        // Only the capability changes and no callback fires, so the button's own check is what
        // navigates.
        networkUp(true)
        ConnectionInternetNotAvaliableBinding.bind(shownFragment(activity)!!.requireView()).btnTryAgain.performClick()
        idleUntil { shownFragment(activity) is CasinoWebViewFragment }
    }

    @Test
    fun connectionLostForTwoSecondsShowsTheScreenAndStatesAreEmitted() {
        ipPending()
        val activity = launch().get()
        val states = mutableListOf<ConnectivityState>()
        // Unconfined collection records each emitted state at once on this thread.
        CoroutineScope(Dispatchers.Unconfined).launch {
            activity.getViewModel<CommonMainActivityViewModel>().networkConnectionState.collect { states += it }
        }
        val network = manager.activeNetwork!!
        networkUp(false)
        networkCallbacks().forEach { it.onLost(network) }
        // After 1.9 s of loss the web view must still show; past 2 s the lost screen must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertTrue("${shownFragment(activity)}", shownFragment(activity) is CasinoWebViewFragment)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        idleUntil { shownFragment(activity) is InternetConnectionLostFragment }

        networkUp(true)
        networkCallbacks().forEach { it.onAvailable(network) }
        idleUntil { shownFragment(activity) is CasinoWebViewFragment }
        // Exactly one NOT_AVAILABLE, then one AVAILABLE: nothing was emitted before the loss.
        assertEquals(listOf(ConnectivityState.NOT_AVAILABLE, ConnectivityState.AVAILABLE), states)
    }
}
