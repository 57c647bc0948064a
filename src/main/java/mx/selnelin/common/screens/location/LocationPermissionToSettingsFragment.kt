/*
 * Shown when location access must be enabled from the system settings: the activate button asks
 * LocationViewModel to open them, and the back arrow pops this fragment from the navigation back
 * stack before starting validation. Location is fetched on every resume, including when the user
 * returns from settings.
 */
package mx.selnelin.common.screens.location

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import mx.selnelin.common.databinding.LocationPermissionGoToSettingsBinding

class LocationPermissionToSettingsFragment : Fragment() {
    private var _binding: LocationPermissionGoToSettingsBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it at any other time throws.
     */
    private val binding get() = _binding!!

    private val viewModel by activityViewModel<LocationViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LocationPermissionGoToSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()

        binding.btnLocationActivate.setOnClickListener {
            viewModel.launchLocationSettings()
        }

        binding.header.backArrowIcon.setOnClickListener {
            // Removes only this screen from the back stack, where the out-of-Mexico screen
            // finishes the whole activity.
            findNavController().popBackStack()
            viewModel.startValidation()
        }
    }

    override fun onResume() {
        super.onResume()

        viewModel.fetchLocation()
    }
}
