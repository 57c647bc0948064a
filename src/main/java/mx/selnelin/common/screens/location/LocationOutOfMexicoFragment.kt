/*
 * Shows an informational screen whose only wired actions close the hosting activity: both the
 * system back gesture, through a dispatcher callback, and the header back arrow. The view binding
 * is held only from onCreateView until onDestroyView.
 */
package mx.selnelin.common.screens.location

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import mx.selnelin.common.databinding.LocationOutOfMexicoBinding

class LocationOutOfMexicoFragment : Fragment() {
    private var _binding: LocationOutOfMexicoBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only while the view
     * exists.
     */
    private val binding get() = _binding!!

    private val viewModel by activityViewModel<LocationViewModel>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = LocationOutOfMexicoBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as lifecycle owner, so it intercepts back only while the
        // fragment is at least started and is removed once the fragment is destroyed.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onStart() {
        super.onStart()

        binding.header.backArrowIcon.setOnClickListener {
            activity?.finish()
        }
    }

}
