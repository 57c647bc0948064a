/*
 * Hosts a WebView behind a splash screen, with the binding, splash data and view model supplied by
 * a subclass. onCreateView starts collecting the view model's events and turns them into page
 * loads, stops, back steps or activity launches. onViewCreated attaches the WebView clients,
 * starts the splash video and logo animation, and starts the view model's URL navigation once
 * remote config is ready. When a page finishes, the WebView is brought in front after a short
 * delay. Back presses walk the WebView history, fall back to the home URL, or finish the activity
 * when already on the home page.
 */
package mx.selnelin.common.screens.webview

import android.animation.Animator
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenCreated
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mx.selnelin.common.CommonMainActivityViewModel
import mx.selnelin.common.R
import mx.selnelin.common.data.StringProvider
import mx.selnelin.common.services.remoteconfig.RemoteConfig
import mx.selnelin.common.utils.WebViewUtils
import mx.selnelin.common.utils.log
import mx.selnelin.common.utils.logWebView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import timber.log.Timber

/**
 * Milliseconds waited after a page finishes before the WebView is put in front of the splash.
 */
const val SPLASH_SCREEN_DELAY_BEFORE_SHOWING = 500L

abstract class CommonWebViewFragment : Fragment() {

    /**
     * Must be assigned before onCreateView runs, because that method and every later step read the
     * views through it.
     */
    abstract var commonBinding: CommonBinding
    abstract var additionalData: AdditionalData

    abstract val webViewFragmentViewModel: WebViewFragmentViewModel
    val stringProvider: StringProvider by inject()
    val activityViewModel: CommonMainActivityViewModel by activityViewModel()
    /**
     * Assigned in initWebView; the launcher callbacks registered there read it only when a result
     * arrives, which is after assignment.
     */
    private lateinit var chromeClient: CommonWebChromeClient

    var urlLoadCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val backCallback = getOnBackPressedCallback()
        // Registered with this fragment as lifecycle owner, so the callback only works while the
        // fragment is at least started and is dropped when it is destroyed. It is enabled from the
        // start, so every back press in that window goes through the WebView logic below.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {

        // Events are collected in the view's lifecycleScope, so LoadUrl, StopLoading and GoBack act
        // on commonBinding.webView for as long as this view lives, and a new view starts the only
        // collector.
        viewLifecycleOwner.lifecycleScope.launch {
            // The block runs once the view lifecycle is at least CREATED and suspends in collect
            // for as long as the view scope lives.
            whenCreated {
                Timber.d("CommonWebViewFragment onCreateView launchWhenCreated")
                webViewFragmentViewModel.events
                    .collect { event ->
                        when (event) {
                            is WebViewFragmentViewModel.MainEvents.LoadUrl -> {
                                Timber.d("LoadUrl: ${event.url}")
                                commonBinding.webView.loadUrl(event.url)
                            }

                            is WebViewFragmentViewModel.MainEvents.StartActivity -> {
                                // A failed launch, such as an intent with no matching activity, is
                                // logged and swallowed so that collection keeps running for later
                                // events.
                                run {
                                    try {
                                        startActivity(event.intent)
                                    } catch (e: Exception) {
                                        Timber.e(e)
                                    }
                                }
                            }

                            WebViewFragmentViewModel.MainEvents.StopLoading -> {
                                commonBinding.webView.stopLoading()
                            }

                            WebViewFragmentViewModel.MainEvents.GoBack -> {
                                commonBinding.webView.goBack()
                            }
                        }

                    }
            }
        }
        commonBinding.urlTextView.visibility = View.GONE
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("CommonWebViewFragment onViewCreated")
        // Clients are attached before the navigator starts, so the first page the view model loads
        // already reports its start, resources and finish back to it.
        this.initWebView()
        this.splashLoading()
        // Until remote config is ready no URL is requested, so only the splash is on screen.
        RemoteConfig.doWhenConfigIsReady {
            webViewFragmentViewModel.initUrlNavigator()
        }
    }

    private fun splashLoading() {
        // Video
        val uri =
            Uri.parse(this.additionalData.splashPath)
        with(this.commonBinding.splashVideoView) {
            setVideoURI(uri)
            setMediaController(null)
            // Each time the splash video ends it restarts from zero and the slow-internet message
            // and its about text are shown, so a second pass of the video means the page is still
            // loading.
            setOnCompletionListener {
                it?.let { mediaPlayer ->
                    mediaPlayer.seekTo(0)
                    mediaPlayer.start()
                    this@CommonWebViewFragment.commonBinding.slowInternetMessage.apply {
                        visibility = View.VISIBLE
                    }
                    this@CommonWebViewFragment.commonBinding.slowInternetAbout.visibility = View.VISIBLE
                }
            }
            start()
        }

        // Icon
        with(this.commonBinding.lottieAnimationView) {
            // The logo animation plays once; when it ends, the logo is hidden and the progress bar
            // takes its place, spinning.
            setAnimation(R.raw.codere_logo_animation)
            playAnimation()
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    val rotate = RotateAnimation(
                        0f,
                        360f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f
                    )
                    rotate.interpolator = LinearInterpolator()
                    // A repeat count of -1 spins forever: each turn goes from 0 to 360 degrees
                    // about the view's centre in 2000 ms.
                    rotate.repeatCount = -1
                    rotate.duration = 2000
                    this@with.visibility = View.GONE
                    this@CommonWebViewFragment.commonBinding.progressBar.apply {
                        startAnimation(rotate)
                        visibility = View.VISIBLE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
        }
    }

    fun initWebView(): WebView {

        return commonBinding.webView.apply {
            this.webViewClient = CommonWebViewClient(
                onPageStarted = webViewFragmentViewModel::onPageStarted,
                onLoadResource = webViewFragmentViewModel::onLoadResource,
                onPageFinished = {
                    lifecycleScope.launch {
                        delay(SPLASH_SCREEN_DELAY_BEFORE_SHOWING)
                        WebViewUtils.setWebViewInFront(commonBinding)
                    }
                },
                handleMailToRedirect = webViewFragmentViewModel::handleMailToRedirect,
                handleContacto = webViewFragmentViewModel::handleContacto,
                onWebViewCrash = {
                    activityViewModel.resetWebViewFragment(it)
                    true
                }
            )

            val fragment = this@CommonWebViewFragment

            // registerForActivityResult is accepted only while the fragment has not gone past
            // CREATED, which still holds in onViewCreated, so both launchers must be registered
            // from here.
            val activityResultLauncher =
                fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                    val context = requireContext()
                    chromeClient.handleActivityResult(
                        context,
                        result.data,
                        result.resultCode
                    )
                }

            val cameraPermissionLauncher =
                fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                    chromeClient.handleCameraPermissionResult(isGranted)
                }

            this@CommonWebViewFragment.chromeClient =
                CommonWebChromeClient(
                    requireActivity(),
                    activityResultLauncher,
                    cameraPermissionLauncher,
                ) { newProgress ->
                    WebViewUtils.updateProgressbar(
                        commonBinding.progressBar,
                        if (newProgress == 100) 99 else newProgress
                    )
                }

            this.webChromeClient = this@CommonWebViewFragment.chromeClient
            // Exposes onGoToRegister to page scripts through an object named "Android".
            this.addJavascriptInterface(
                JavascriptInterface(webViewFragmentViewModel::onGoToRegister),
                "Android"
            )
            WebViewUtils.initWebViewSettings(this)
        }
    }

    private fun getOnBackPressedCallback(): OnBackPressedCallback {
        return object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val webView = this@CommonWebViewFragment.commonBinding.webView
                webView.logWebView()
                if (webView.canGoBack()) {
                    // Stores the URL being left, because manageGoBackAction compares history
                    // entries against it.
                    WebViewUtils.currentUrl = webView.url
                    manageGoBackAction(webView)
                } else {
                    // With no history left: on the home page, whether matched by the current or
                    // the original URL, the activity finishes; elsewhere the home page is loaded
                    // again.
                    val homeUrl = webViewFragmentViewModel.homePageUrl.toString()

                    if (homeUrl == webView.url || homeUrl == webView.originalUrl) {
                        requireActivity().finish()
                    } else {
                        // The cast relies on initWebView having set a CommonWebViewClient; its
                        // history is cleared before the home URL loads.
                        with(webView.webViewClient as CommonWebViewClient) {
                            this.clearClientHistory()
                            webView.loadUrl(homeUrl)
                        }
                    }
                }
            }
        }
    }

    // Walks the history from the newest entry, going back for every entry matching the current URL
    // (or a referer registration page), and stops at the first other entry once it has gone back.
    private fun manageGoBackAction(webView: WebView) {
        var stopIteration = false
        val history = webView.copyBackForwardList()
        // For a history of A, B, C with C as current: at i = 2, C matches and goBack is called; at
        // i = 1, B does not match and the method returns, so the WebView goes back one step.
        for (i in history.size - 1 downTo 0) {
            val item = history.getItemAtIndex(i)
            if (item != null) {
                val isCurrentUrl =
                    item.url == WebViewUtils.currentUrl || item.url + "#" == WebViewUtils.currentUrl
                // Computed from currentUrl on every pass, so it follows the value updated in this
                // branch during the walk.
                val hasCrefererAndRegister =
                    WebViewUtils.currentUrl?.contains("creferer") ?: false && WebViewUtils.currentUrl?.contains(
                        "registro"
                    ) ?: false
                if (isCurrentUrl) {
                    webView.goBack()
                    stopIteration = true
                } else if (hasCrefererAndRegister) {
                    try {
                        // At index 0 this asks for index -1; a null result or an exception is only
                        // logged, and the goBack below still runs.
                        val url = history.getItemAtIndex(i - 1)
                        if (url != null) {
                            WebViewUtils.currentUrl = url.url
                        } else
                            log("hasCrefererAndRegister", "Previous item is null.")
                    } catch (e: Exception) {
                        log("hasCrefererAndRegister", e.message.toString())
                    }
                    webView.goBack()
                    stopIteration = true
                } else if (stopIteration) {
                    return
                }
            } else {
                // A null entry is skipped without changing stopIteration.
                log("manageGoBackAction", "Item at index $i is null.")
            }
        }
    }
}
