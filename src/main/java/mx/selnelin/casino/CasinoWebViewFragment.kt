/*
 * Casino web-view screen: onCreateView inflates its layout, packs the views into a CommonBinding
 * and the splash video path into AdditionalData, and only then calls the base onCreateView. The
 * view model is supplied by Koin.
 */
package mx.selnelin.casino

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import mx.selnelin.casino.databinding.FragmentCasinoWebViewBinding
import mx.selnelin.common.screens.webview.AdditionalData
import mx.selnelin.common.screens.webview.CommonBinding
import mx.selnelin.common.screens.webview.CommonWebViewFragment
import mx.selnelin.common.utils.WebViewUtils
import org.koin.androidx.viewmodel.ext.android.viewModel

class CasinoWebViewFragment : CommonWebViewFragment() {

    private var _binding: FragmentCasinoWebViewBinding? = null
    /**
     * Throws NullPointerException whenever _binding is still null, so it is only usable once
     * onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!

    private lateinit var _commonBinding: CommonBinding
    /**
     * The setter ignores assignments, so this always returns the instance built in onCreateView;
     * reading it earlier throws UninitializedPropertyAccessException. additionalData below behaves
     * the same way.
     */
    override var commonBinding: CommonBinding
        get() = _commonBinding
        set(value) {}

    private lateinit var _additionalData: AdditionalData
    override var additionalData: AdditionalData
        get() = _additionalData
        set(value) {}

    override val webViewFragmentViewModel: CasinoWebViewFragmentViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentCasinoWebViewBinding.inflate(inflater, container, false)

        // Assign bindings
        _commonBinding = CommonBinding(
            binding.webview,
            binding.circularProgressBar,
            binding.urlTextView,
            binding.splashVideo,
            binding.lottieAnimationView,
            binding.slowConnectionMain,
            binding.slowConnectionAbout
        )
        _additionalData = AdditionalData(
            splashPath = WebViewUtils.getResourceIdPath(context, mx.selnelin.common.R.raw.splash_casino_video)
        )

        // Both lateinit fields are set before this call, so any base-class read of commonBinding
        // or additionalData during it succeeds; its returned view is discarded in favour of this
        // fragment's root.
        super.onCreateView(inflater, container, savedInstanceState)

        return binding.root
    }
}
