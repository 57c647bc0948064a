/*
 * Decides whether the device is in Mexico. An IP lookup is tried first, and a non-Mexican or
 * failed result hands over to the GPS manager, whose location events are forwarded to the
 * listener. initValidator must run before any fallback so that the scope exists.
 * isInMexicoListener must be assigned before either call.
 */
package mx.selnelin.common.services

import com.skydoves.sandwich.getOrNull
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import mx.selnelin.common.data.Constants
import mx.selnelin.common.network.IpApiResponseLocationResponse
import mx.selnelin.common.network.NetworkClient
import mx.selnelin.common.screens.location.GPSManager
import timber.log.Timber

class LocationValidator(
    private val networkClient: NetworkClient,
    private val gpsManager: GPSManager
) {
    private lateinit var coroutineScope: CoroutineScope
    lateinit var isInMexicoListener: (Boolean) -> Unit

    /**
     * Reports true straight from the IP result. A false answer can only arrive through the GPS
     * event stream collected in initValidator.
     */
    suspend fun startValidation() {
        if (isDebug()) {
            return
        }

        // Any failed or empty IP lookup falls back to GPS validation
        val location: IpApiResponseLocationResponse? =
            networkClient.locationApiClient.ipApiLocation().getOrNull()
        location?.let {
            if (it.countryCode == Constants.COUNTRY_CODE_MX) {
                isInMexicoListener(true)
            } else {
                startFallbackValidation()
            }
        } ?: startFallbackValidation()
    }

    fun initValidator(coroutineScope: CoroutineScope) {
        Timber.d("Common LocationValidator initValidator")
        this.coroutineScope = coroutineScope
        coroutineScope.launch {
            gpsManager.locationEvent.collect {
                isInMexicoListener(it)
            }
        }
    }

    private fun startFallbackValidation() {
        gpsManager.validateLocation(coroutineScope)
    }

    private fun isDebug(): Boolean {
        return false
    }
}
