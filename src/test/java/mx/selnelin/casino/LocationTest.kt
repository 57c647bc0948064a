/*
 * Exercises the activity's location check through its branches. An MX IP answer keeps the web view
 * without a fix. Otherwise the check leads to the permission screen, the enable-location screen, a
 * fix geocoded to a country, or a non-cancellable error dialog. The fused client is a reflection
 * proxy bound in Koin; it answers getCurrentLocation with whatever fix returns and counts each
 * call in fixRequests. Permissions, the location setting and the geocoder are set on Robolectric
 * shadows, and each test queues its IP answer before launching.
 */
package mx.selnelin.casino

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Locale
import mx.selnelin.common.data.LocalDataBase
import mx.selnelin.common.databinding.EnableLocationExplanationBinding
import mx.selnelin.common.databinding.LocationOutOfMexicoBinding
import mx.selnelin.common.databinding.LocationPermissionExplanationBinding
import mx.selnelin.common.databinding.LocationPermissionGoToSettingsBinding
import mx.selnelin.common.screens.location.EnableLocationFragment
import mx.selnelin.common.screens.location.LocationOutOfMexicoFragment
import mx.selnelin.common.screens.location.LocationPermissionFragment
import mx.selnelin.common.screens.location.LocationPermissionToSettingsFragment
import mx.selnelin.common.screens.location.LocationViewModel
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The location check from CasinoMainActivity, with the host played by Robolectric: the location
 * setting, the permissions, the geocoder, and the fused location client (Play services' part).
 */
class LocationTest : AppTest() {
    /**
     * A successful fix by default; tests swap in failing, null or never-ending tasks. The
     * geocoder, not these coordinates, decides the country.
     */
    private var fix: () -> Task<Location> = { Tasks.forResult(Location("fused").apply { latitude = 19.43; longitude = -99.13 }) }
    /**
     * Counts getCurrentLocation calls, so tests can assert whether a fix was requested and how
     * often.
     */
    private var fixRequests = 0

    @Before
    fun playLocationHost() {
        // Only getCurrentLocation is served. equals, hashCode and toString get answers with no
        // real object behind them, and any other method throws, so an unexpected call fails the
        // test.
        val fused = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FusedLocationProviderClient::class.java)) { proxy, method, args ->
            when (method.name) {
                "getCurrentLocation" -> { fixRequests++; fix() }
                "equals" -> proxy === args[0]
                "hashCode" -> 0
                "toString" -> "fused location client of the test"
                else -> throw UnsupportedOperationException(method.name)
            }
        } as FusedLocationProviderClient
        // Loaded before any launch, so the location code resolves this proxy.
        loadKoinModules(module { single { fused } })
        // Location setting on by default; the enable-screen tests turn it off.
        locationEnabled(true)
    }

    private fun locationEnabled(on: Boolean) =
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(on)

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /**
     * Each look-up is answered with these addresses, one per code.
     */
    private fun geocoderCountry(vararg codes: String) =
        shadowOf(GlobalContext.get().get<Geocoder>()).setFromLocation(codes.map { Address(Locale.ROOT).apply { countryCode = it } })

    /**
     * A 500 answer fails the IP look-up, so the check goes on to the device's own location.
     */
    private fun ipFails() = server.enqueue(MockResponse().setResponseCode(500))

    private fun <T> launchAndWaitFor(screen: Class<T>): CasinoMainActivity {
        val activity = launch().get()
        idleUntil { screen.isInstance(shownFragment(activity)) }
        return activity
    }

    /**
     * Answers the last request with one result per permission in request order, fine then coarse,
     * as asserted below.
     */
    private fun respondToPermissionRequest(activity: Activity, fine: Boolean, coarse: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        val result = { granted: Boolean -> if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result(fine), result(coarse)))
    }

    /** Waits for the location error dialog, which can't be cancelled. */
    private fun awaitLocationErrorDialog(): AlertDialog {
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        // Not cancellable, so its button is the only way on.
        return (ShadowDialog.getLatestDialog() as AlertDialog).also { assertTrue(!shadowOf(it).isCancelable) }
    }

    @Test
    fun ipInMexicoKeepsTheWebView() {
        ipCountry("MX")
        val activity = launch().get()
        // After the request arrives, one more idle lets the MX answer be handled before the screen
        // is checked.
        idleUntil { server.requestCount == 1 }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownFragment(activity) is CasinoWebViewFragment)
        // No fix requested: the IP answer alone decided.
        assertEquals(0, fixRequests)
    }

    @Test
    fun fixInMexicoShowsTheWebViewAndElsewhereTheOutOfMexicoScreen() {
        ipCountry("US")
        grant(ACCESS_FINE_LOCATION)
        geocoderCountry("US")
        val activity = launchAndWaitFor(LocationOutOfMexicoFragment::class.java)

        // MX is among the results, so the fix counts as in Mexico even though US comes first.
        geocoderCountry("US", "MX")
        activity.getViewModel<LocationViewModel>().fetchLocation()
        idleUntil { shownFragment(activity) is CasinoWebViewFragment }
    }

    @Test
    fun failedFixShowsTheLocationErrorDialogWhoseButtonFetchesAgain() {
        ipCountry("US")
        grant(ACCESS_FINE_LOCATION)
        // The fix task fails outright.
        fix = { Tasks.forException(IllegalStateException("no fix")) }
        launch()
        val dialog = awaitLocationErrorDialog()
        val before = fixRequests
        fix = { Tasks.forResult(null) } // no fix to be had: the dialog again
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The button must request exactly one new fix.
        assertEquals(before + 1, fixRequests)
        // Waits until a dialog other than the first is the latest one shown.
        idleUntil { ShadowDialog.getLatestDialog() !== dialog }
        awaitLocationErrorDialog()
    }

    @Test
    fun failingGeocoderShowsTheLocationErrorDialogAfterTheTimeout() {
        ipCountry("US")
        grant(ACCESS_FINE_LOCATION)
        // Every geocoder look-up fails with this message.
        shadowOf(GlobalContext.get().get<Geocoder>()).setErrorMessage("geocoder service not available")
        launch()
        idleUntil { fixRequests == 1 }
        // Looper time moves 5 s ahead, past the geocoding wait, before the dialog is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        awaitLocationErrorDialog()
    }

    @Test
    fun permissionScreenRequestsFirstThenOpensSettingsAndHandlesResults() {
        ipCountry("US")
        // A US IP with no permission granted leads to the permission screen.
        val activity = launchAndWaitFor(LocationPermissionFragment::class.java)
        val screen = LocationPermissionExplanationBinding.bind(shownFragment(activity)!!.requireView())

        screen.btnLocationActivate.performClick()
        idleUntil { shadowOf(activity).lastRequestedPermission?.requestedPermissions?.contains(ACCESS_FINE_LOCATION) == true }
        // Fine is requested before coarse; respondToPermissionRequest relies on this order.
        assertEquals(listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        // Recorded, so a later click can tell a first request from a repeat.
        assertTrue(LocalDataBase.getBoolean("locationPermissionsRequested"))

        // Denied: the permission screen again.
        respondToPermissionRequest(activity, fine = false, coarse = false)
        idleUntil { shownFragment(activity) is LocationPermissionFragment }

        // Asked before and Android shows no rationale: the app's settings page.
        val permissionRequest = shadowOf(activity).peekNextStartedActivityForResult()
        LocationPermissionExplanationBinding.bind(shownFragment(activity)!!.requireView()).btnLocationActivate.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() !== permissionRequest }
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings page is opened for the app's own package.
        assertEquals("package:mx.selnelin.casino", settings.dataString)
    }

    /**
     * Leaves the fine-location request sent and unanswered for the caller to answer.
     */
    private fun requestLocationPermission(): CasinoMainActivity {
        ipCountry("US")
        val activity = launchAndWaitFor(LocationPermissionFragment::class.java)
        LocationPermissionExplanationBinding.bind(shownFragment(activity)!!.requireView()).btnLocationActivate.performClick()
        idleUntil { shadowOf(activity).lastRequestedPermission?.requestedPermissions?.contains(ACCESS_FINE_LOCATION) == true }
        return activity
    }

    /** Granting [permission] (fine, or approximate alone) fetches a fix, which in MX shows the web view. */
    private fun grantingValidates(permission: String) {
        val activity = requestLocationPermission()
        // Granted on the shadow before the result arrives, so the app's own permission check
        // agrees with it.
        grant(permission)
        geocoderCountry("MX")
        // Coarse is always granted; fine only when permission is fine location, which gives the
        // approximate-only case.
        respondToPermissionRequest(activity, fine = permission == ACCESS_FINE_LOCATION, coarse = true)
        idleUntil { shownFragment(activity) is CasinoWebViewFragment }
        // Exactly one fix, fetched after the grant.
        assertEquals(1, fixRequests)
    }

    @Test
    fun grantedPermissionValidates() = grantingValidates(ACCESS_FINE_LOCATION)

    @Test
    fun approximateLocationOnlyValidates() = grantingValidates(ACCESS_COARSE_LOCATION)

    @Test
    fun permissionScreenBackArrowGoesToTheWebViewAndValidatesAgain() {
        ipCountry("US")
        val activity = launchAndWaitFor(LocationPermissionFragment::class.java)
        // Queued for the second IP look-up, which the back arrow starts; MX then keeps the web
        // view.
        ipCountry("MX")
        LocationPermissionExplanationBinding.bind(shownFragment(activity)!!.requireView()).header.backArrowIcon.performClick()
        // A request count of 2 shows the check ran again instead of the screen only closing.
        idleUntil { shownFragment(activity) is CasinoWebViewFragment && server.requestCount == 2 }
    }

    @Test
    fun enableLocationScreenLaunchesTheResolutionAndValidatesOnOk() {
        // The IP fails and location is off while permission is held, so the check lands on the
        // enable screen.
        ipFails()
        grant(ACCESS_FINE_LOCATION)
        locationEnabled(false)
        val activity = launchAndWaitFor(EnableLocationFragment::class.java)
        EnableLocationExplanationBinding.bind(shownFragment(activity)!!.requireView()).btnLocationActivate.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Play services' settings check answers with a resolution; the activity launches it.
        val resolution = PendingIntent.getActivity(app, 0, Intent("com.google.android.gms.location.settings.CHECK_SETTINGS"), PendingIntent.FLAG_IMMUTABLE)
        // Plays Play services' settings check answering with this resolution, which the activity
        // must start for a result.
        activity.getViewModel<LocationViewModel>().locationSettingsResolution(resolution)
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val launched = shadowOf(activity).nextStartedActivityForResult

        // Cancelled: nothing changes.
        shadowOf(activity).receiveResult(launched.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shownFragment(activity) is EnableLocationFragment)
        // Cancelling requests no fix.
        assertEquals(0, fixRequests)

        // Launched again, this time to be answered with OK.
        activity.getViewModel<LocationViewModel>().locationSettingsResolution(resolution)
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // Location on and MX geocoded before OK, so the fix that follows lands in Mexico.
        locationEnabled(true)
        geocoderCountry("MX")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        idleUntil { shownFragment(activity) is CasinoWebViewFragment }
    }

    @Test
    fun enableLocationBackArrowFetchesTheLocation() {
        ipFails()
        grant(ACCESS_FINE_LOCATION)
        locationEnabled(false)
        val activity = launchAndWaitFor(EnableLocationFragment::class.java)
        // The back arrow fetches the location; the setting is turned on first so the fetch can
        // succeed.
        locationEnabled(true)
        geocoderCountry("MX")
        EnableLocationExplanationBinding.bind(shownFragment(activity)!!.requireView()).header.backArrowIcon.performClick()
        idleUntil { shownFragment(activity) is CasinoWebViewFragment }
    }

    @Test
    fun permissionToSettingsScreenOpensAppSettingsAndItsBackArrowPopsAndValidates() {
        ipCountry("MX")
        grant(ACCESS_FINE_LOCATION)
        fix = { com.google.android.gms.tasks.TaskCompletionSource<Location>().task } // the screen fetches a fix that stays pending
        val activity = launch().get()
        idleUntil { server.requestCount == 1 }
        // Navigated to directly, because with an MX IP the check never shows this screen.
        activity.navigateLocationPermissionToSettingsFragment()
        idleUntil { shownFragment(activity) is LocationPermissionToSettingsFragment }
        val screen = LocationPermissionGoToSettingsBinding.bind(shownFragment(activity)!!.requireView())

        screen.btnLocationActivate.performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivityForResult.intent.action)

        // Queued for the new look-up that the back arrow starts.
        ipCountry("MX")
        screen.header.backArrowIcon.performClick()
        // A count of 2 shows that leaving the screen started a new IP look-up.
        idleUntil { shownFragment(activity) is CasinoWebViewFragment && server.requestCount == 2 }
    }

    @Test
    fun outOfMexicoBackAndArrowFinishTheActivity() {
        // The IP fails and the fix geocodes to US, which leads to the out-of-Mexico screen.
        ipFails()
        grant(ACCESS_FINE_LOCATION)
        geocoderCountry("US")
        val activity = launchAndWaitFor(LocationOutOfMexicoFragment::class.java)
        // System back must finish the activity, not reveal an earlier screen.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)

        // The second launch needs its own IP answer, since the first one was consumed.
        ipFails()
        val other = launchAndWaitFor(LocationOutOfMexicoFragment::class.java)
        LocationOutOfMexicoBinding.bind(shownFragment(other)!!.requireView()).header.backArrowIcon.performClick()
        assertTrue(other.isFinishing)
    }
}
