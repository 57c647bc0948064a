/*
 * Decides whether the device's current position has a country code matching
 * Constants.COUNTRY_CODE_MX. validateLocation first checks location permission and the system
 * location switch, and reports either gap through the registered GPSCallbacks. It then takes one
 * high-accuracy fix, reverse-geocodes it with getAddress in the caller's coroutine scope, and
 * emits true or false on locationEvent. Failures along the way end in locationError.
 * setCallbacksListener must be called first, because callbacks made with no listener are skipped.
 */
package mx.selnelin.common.screens.location

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task

import java.io.IOException

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableSharedFlow

import mx.selnelin.common.data.Constants

import timber.log.Timber

private const val ADDRESS_FROM_LOCATION_TIMEOUT_MILLIS = 5000L

class GPSManager(
    private val context: Context,
    private val geocoder: Geocoder,
    private val locationClient: FusedLocationProviderClient,
    private val locationManager: LocationManager
)  {

    private var callbacksListener: GPSCallbacks? = null
    /**
     * Has no replay or buffer, so emit waits for the current collectors, and a result emitted with
     * no collector subscribed is lost; collect before calling validateLocation.
     */
    val locationEvent = MutableSharedFlow<Boolean>()
    /**
     * The checks run in order and stop at the first gap, so permission is asked for before the
     * location setting.
     */
    fun validateLocation(coroutineScope: CoroutineScope) {
        if (checkPermission().not()) {
            callbacksListener?.askUserForPermission()
            return
        }
        if (isLocationEnabled().not()){
            callbacksListener?.askUserForEnableLocationSetting()
            return
        }

        val priority = Priority.PRIORITY_HIGH_ACCURACY
        val cancellationTokenSource = CancellationTokenSource()
        val currentLocationTask: Task<Location> =
            locationClient.getCurrentLocation(priority, cancellationTokenSource.token)
        currentLocationTask.addOnSuccessListener { location ->
            Timber.i("addOnSuccessListener: ")
            // A null fix (none to be had) is a location error.
            location?.run {
                try {
                    // Geocoding suspends, so it runs in the caller's scope; if that scope is
                    // cancelled, neither an event nor an error is sent.
                    coroutineScope.launch {
                        // Null only when geocoding failed or timed out. An empty list gives false,
                        // so a fix with no known address counts as not matching. If any of up to
                        // five addresses carries the code, the event is true.
                        val isInMexico = getAddress(location)?.any { it.countryCode == Constants.COUNTRY_CODE_MX }
                        if(isInMexico != null) locationEvent.emit(isInMexico)
                        else callbacksListener?.locationError()
                    }
                } catch (e: Exception) {
                    Timber.i("catch: $e ")
                    callbacksListener?.locationError()
                }
            } ?: callbacksListener?.locationError()
        }.addOnFailureListener { exception ->
            Timber.i("addOnFailureListener: ${exception.message}")
            callbacksListener?.locationError()
        }
    }


    internal suspend fun getAddress(location: Location): List<Address>? {
        // The path is chosen by SDK level: below API 33 the blocking lookup runs on the IO
        // dispatcher, and from API 33 the listener-based lookup is used. Both ask for at most five
        // addresses.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            @Suppress("DEPRECATION")
            withContext(Dispatchers.IO) {
                try {
                    geocoder.getFromLocation(
                        location.latitude,
                        location.longitude,
                        5
                    )
                } catch (e: IOException) {
                    Timber.e(e)
                    null
                }
            }
        } else {
            // Returns null if the listener has not answered within 5000 ms, which bounds the wait
            // when the geocoder never calls back.
            withTimeoutOrNull(ADDRESS_FROM_LOCATION_TIMEOUT_MILLIS) {
                suspendCancellableCoroutine<List<Address>> { continuation ->
                    try {
                        geocoder.getFromLocation(
                            location.latitude,
                            location.longitude,
                            5,
                            object : Geocoder.GeocodeListener {
                                override fun onGeocode(addresses: MutableList<Address>) {
                                    continuation.resume(addresses)
                                }
                            }
                        )
                    } catch (e: RuntimeException) {
                        Timber.e(e)
                    }
                }
            }
        }
    }

    /**
     * True when the system location switch is on, whether or not permission is granted.
     */
    private fun isLocationEnabled() = LocationManagerCompat.isLocationEnabled(locationManager)

    /**
     * Fine or approximate location counts; the country needs no more than approximate.
     */
    private fun checkPermission(): Boolean {
        val fineLocationPermissionCheck =
            ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION)
        return fineLocationPermissionCheck == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    fun setCallbacksListener(callbacksListener: GPSCallbacks) {
        this.callbacksListener = callbacksListener
    }

}
