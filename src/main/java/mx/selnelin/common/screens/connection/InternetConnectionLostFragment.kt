/*
 * Shows the connection-lost screen and leaves it for the web view by two routes. One is a
 * collector of the activity-scoped view model's connectivity state, which runs only while the view
 * is at least STARTED. The other is the try-again button, which checks the connection on the spot.
 * Both go through the host activity's navigation.
 */
package mx.selnelin.common.screens.connection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import mx.selnelin.common.CommonMainActivity
import mx.selnelin.common.CommonMainActivityViewModel
import mx.selnelin.common.databinding.ConnectionInternetNotAvaliableBinding
import mx.selnelin.common.utils.ConnectivityState
import mx.selnelin.common.utils.NetworkConnectivityHelper
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Shown while there is no network; it returns to the web view once the connection is back.
 */
class InternetConnectionLostFragment : Fragment() {
    private var _binding: ConnectionInternetNotAvaliableBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so this fragment and the activity share one view model
     * instance.
     */
    private val activityViewModel by activityViewModel<CommonMainActivityViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ConnectionInternetNotAvaliableBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so it must not keep the old binding.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled below STARTED and begins anew on each return to it.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                activityViewModel.networkConnectionState.collect {
                    // Only AVAILABLE acts; every other state leaves the screen in place.
                    if (it == ConnectivityState.AVAILABLE) returnToWebView()
                }
            }
        }

        binding.btnTryAgain.setOnClickListener {
            // Reads the current state directly rather than the flow; while still offline the click
            // does nothing.
            if (NetworkConnectivityHelper.isNetworkConnectionAvailable(requireContext())) returnToWebView()
        }
    }

    /**
     * The host must be a CommonMainActivity, or the cast throws.
     */
    private fun returnToWebView() {
        (requireActivity() as CommonMainActivity).navigateWebViewFragment()
    }
}
