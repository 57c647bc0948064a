/*
 * Turns permission results, location-setting results and GPS outcomes into one stream of
 * navigation and UI events for the location screens. The result methods hand off to
 * GPSManager.validateLocation. GPSManager reports back through the GPSCallbacks overrides, and
 * LocationValidator reports through its isInMexicoListener. Each outcome is emitted into
 * locationEvents from a coroutine started by launchOnIo.
 */
package mx.selnelin.common.screens.location

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.PendingIntent
import androidx.activity.result.ActivityResult
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import mx.selnelin.common.services.LocationValidator
import mx.selnelin.common.utils.launchOnIo
import timber.log.Timber

class LocationViewModel(
    private val gpsManager: GPSManager,
    private val locationValidator: LocationValidator,
    private val savedStateHandle: SavedStateHandle
) : ViewModel(), GPSCallbacks {

    /**
     * Every event a collector of locationEvents can receive; NavigateTo subtypes stand for screen
     * changes, the rest for errors, resolution prompts and the settings screen.
     */
    sealed class LocationEvents {
        object RequestUserPermissions : LocationEvents()
        object ShowLocationError : LocationEvents()
        class AppSettingsResolution(val resolution: PendingIntent) : LocationEvents()
        object LocationSettings : LocationEvents()
        sealed class NavigateTo : LocationEvents() {
            object WebViewFragment : NavigateTo()
            object EnableLocationFragment : NavigateTo()
            object LocationPermissionFragment : NavigateTo()
            object LocationPermissionToSettingsFragment : NavigateTo()
            object LocationOutOfMexico : NavigateTo()
        }
    }

    /**
     * Created with no replay and no buffer, so emit waits for current collectors, and an event
     * emitted while nothing collects is dropped rather than kept for a later collector.
     */
    val locationEvents = MutableSharedFlow<LocationEvents>()

    init {
        locationValidator.initValidator(viewModelScope)
        // Route to the web view inside Mexico, otherwise to the out-of-Mexico screen
        locationValidator.isInMexicoListener = { isInMexico ->
            launchOnIo {
                Timber.d("Common LocationViewModel isInMexicoListener: $isInMexico")
                if (isInMexico) navigateToWebView() else
                    navigateLocationOutOfMexicoFragment()
            }
        }
        // Registers this ViewModel as GPSManager's callbacks target, making the three overrides
        // below the way GPS checks report back.
        gpsManager.setCallbacksListener(this)
    }

    override fun askUserForPermission() {
        launchOnIo {
            locationEvents.emit(LocationEvents.NavigateTo.LocationPermissionFragment)
        }
    }

    override fun askUserForEnableLocationSetting() {
        launchOnIo {
            locationEvents.emit(LocationEvents.NavigateTo.EnableLocationFragment)
        }
    }

    override fun locationError() {
        launchOnIo {
            locationEvents.emit(LocationEvents.ShowLocationError)
        }
    }

    fun startValidation(): Job = launchOnIo {
        locationValidator.startValidation()
    }

    fun locationSettingsResolution(resolution: PendingIntent): Job = launchOnIo {
        locationEvents.emit(LocationEvents.AppSettingsResolution(resolution))
    }

    fun navigateToWebView(): Job = launchOnIo {
        locationEvents.emit(LocationEvents.NavigateTo.WebViewFragment)
    }

    fun launchLocationSettings(): Job = launchOnIo {
        locationEvents.emit(LocationEvents.LocationSettings)
    }

    internal fun navigateLocationOutOfMexicoFragment(): Job = launchOnIo {
        locationEvents.emit(LocationEvents.NavigateTo.LocationOutOfMexico)
    }

    /**
     * Either fine or coarse access is enough to validate, and a permission absent from the map
     * counts as denied; for example {FINE=false, COARSE=true} takes the second branch and
     * validates, while an empty map reaches else and shows the permission screen again.
     */
    fun permissionsRequestResult(permissions: Map<String, Boolean>) {
        when {
            permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false) -> {
                gpsManager.validateLocation(viewModelScope)
            }
            permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false) -> {
                gpsManager.validateLocation(viewModelScope)
            }
            else -> {
                launchOnIo {
                    locationEvents.emit(LocationEvents.NavigateTo.LocationPermissionFragment)
                }
            }
        }
    }

    /**
     * Any result code other than RESULT_OK, such as a cancel, does nothing and emits no event.
     */
    fun locationSettingsRequestResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            gpsManager.validateLocation(viewModelScope)
        }
    }

    fun appSettingsResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            gpsManager.validateLocation(viewModelScope)
        }
    }

    /**
     * Unlike the result handlers, this runs validation with no result check.
     */
    fun fetchLocation() {
        gpsManager.validateLocation(viewModelScope)
    }
}
