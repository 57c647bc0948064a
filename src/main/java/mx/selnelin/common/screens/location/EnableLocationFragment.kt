/*
 * Explains why location is needed and lets the user turn device location settings on. The view
 * binding exists from onCreateView to onDestroyView. The click listeners set in onStart either ask
 * the location services settings client to check high-accuracy settings, or ask the
 * activity-shared view model to fetch the location. When the check finds that the user can fix the
 * settings, the resolution is passed to the view model rather than launched here.
 */
package mx.selnelin.common.screens.location

import android.content.IntentSender
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task

import org.koin.androidx.viewmodel.ext.android.activityViewModel

import mx.selnelin.common.databinding.EnableLocationExplanationBinding

class EnableLocationFragment : Fragment() {

    /**
     * Scoped to the host activity through Koin, so this fragment and the activity share one
     * instance.
     */
    private val viewModel: LocationViewModel by activityViewModel()

    private var _binding: EnableLocationExplanationBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = EnableLocationExplanationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the fragment no longer holds the destroyed view hierarchy.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        binding.btnLocationActivate.setOnClickListener { showLocationSettingsDialog() }
        binding.header.backArrowIcon.setOnClickListener { viewModel.fetchLocation() }
    }


    private fun showLocationSettingsDialog() {
        val locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
        val builder = LocationSettingsRequest.Builder().apply {
            addLocationRequest(locationRequest)
            setAlwaysShow(true)
        }
        val client: SettingsClient = LocationServices.getSettingsClient(requireContext())
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

        // A successful check needs nothing more; only the failure path acts.
        task.addOnCompleteListener { task->
            try {
                val response = task.getResult(ApiException::class.java)
                // All location settings are satisfied.
            } catch (exception: ApiException) {
                when (exception.statusCode) {
                    // Only a resolvable failure is handled; any other status code ends here
                    // silently with no feedback to the user.
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                        // Cast to a resolvable exception.
                        val resolvable = exception as ResolvableApiException

                        // The resolution is handed over as is, and starting it is left to the view
                        // model.
                        viewModel.locationSettingsResolution(resolvable.resolution)
                    } catch (e: IntentSender.SendIntentException) {
                        // Ignore the error.
                    } catch (e: ClassCastException) {
                        // Ignore, should be an impossible error.
                    }
                }
            }
        }
    }

}
