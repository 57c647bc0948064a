/*
 * Explains why location access is needed and lets the user request it or leave. The activate
 * button emits RequestUserPermissions on locationEvents of the activity-scoped LocationViewModel,
 * so whichever collector reads that flow makes the request. The back arrow navigates to the web
 * view and then starts validation. Location is fetched again on every resume.
 */
package mx.selnelin.common.screens.location

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.coroutineScope
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import kotlinx.coroutines.launch
import mx.selnelin.common.databinding.LocationPermissionExplanationBinding

class LocationPermissionFragment : Fragment() {
    private var _binding: LocationPermissionExplanationBinding? = null
    private val binding get() = _binding!!

    private val viewModel by activityViewModel<LocationViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LocationPermissionExplanationBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()

        binding.btnLocationActivate.setOnClickListener {
            // emit suspends, so it runs in a coroutine tied to the fragment's lifecycle, which is
            // cancelled if the fragment is destroyed first.
            lifecycle.coroutineScope.launch {
                viewModel.locationEvents.emit(LocationViewModel.LocationEvents.RequestUserPermissions)
            }
        }

        binding.header.backArrowIcon.setOnClickListener {
            viewModel.navigateToWebView()
            viewModel.startValidation()
        }
    }

    override fun onResume() {
        super.onResume()

        // A resume also follows the dismissal of a system permission dialog, so each possible
        // grant is rechecked here.
        viewModel.fetchLocation()
    }
}
