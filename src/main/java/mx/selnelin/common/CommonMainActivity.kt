/*
 * Base activity that turns view-model events into screen actions: snackbars for download progress,
 * navigation between the web view and the location screens, and the system permission,
 * location-settings and app-settings flows. Two coroutines started in onCreate collect events from
 * the activity view model and the location view model, and each event is mapped to one of the
 * helper methods below. The three activity-result launchers hand their results back to the
 * location view model, which may then emit the next event. Network changes arrive through
 * NetworkConnectionListener, are re-emitted as connectivity state and can lead to the
 * connection-lost screen. Subclasses supply the NavController and web view destination id that all
 * navigation helpers use.
 */
package mx.selnelin.common

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mx.selnelin.common.data.Constants.DataBase.KEYS.LOCATION_PERMISSION_REQUESTED
import mx.selnelin.common.data.LocalDataBase
import mx.selnelin.common.screens.location.LocationViewModel
import mx.selnelin.common.services.InAppUpdateManager
import mx.selnelin.common.utils.ConnectivityState
import mx.selnelin.common.utils.NetworkConnectionListener
import mx.selnelin.common.utils.isInBackStack
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Concrete activities only provide navController and webViewFragmentId; the listener callbacks and
 * every event handler are implemented here.
 */
abstract class CommonMainActivity : AppCompatActivity(), NetworkConnectionListener {

    /**
     * Koin's viewModel delegate creates the view model on first access and keeps it across
     * configuration changes.
     */
    private val activityViewModel: CommonMainActivityViewModel by viewModel()

    internal val locationViewModel: LocationViewModel by viewModel()

    abstract val navController: NavController
    abstract val webViewFragmentId: Int

    private lateinit var inAppUpdateManager: InAppUpdateManager

    /**
     * The launchers are field initializers because registerForActivityResult must be called before
     * the activity reaches STARTED; each one only forwards the raw result to the location view
     * model, which decides what happens next.
     */
    private val activityResultMultipleLocationPermissions: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        locationViewModel.permissionsRequestResult(result)
    }

    private val activityResultIntentSender: ActivityResultLauncher<IntentSenderRequest> = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        locationViewModel.locationSettingsRequestResult(result)
    }

    private val appSettingsStartActivityForResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        locationViewModel.appSettingsResult(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NotificationsManager.checkPermission(this)

        // Runs before the collectors are started; finish() only schedules closing, so the rest of
        // onCreate still executes.
        stopRefreshingApp()

        // launchWhenStarted suspends this collection while the activity is below STARTED and
        // resumes it when started again, so snackbars and navigation run only while the activity
        // is started.
        lifecycle.coroutineScope.launchWhenStarted {
            activityViewModel.events.collect { event ->
                when (event) {
                    is CommonMainActivityViewModel.Events.ShowSnackBar -> {
                        when (event) {
                            is CommonMainActivityViewModel.Events.ShowSnackBar.DownloadPending -> {
                                // Pending download: an indefinite snackbar with a spinner appended
                                // and no action.
                                val snackbar = makeSnackBar(event.text)
                                addProgressBar(snackbar)
                                snackbar.show()
                            }
                            is CommonMainActivityViewModel.Events.ShowSnackBar.Downloading -> {
                                val snackbar = makeSnackBar(event.text)
                                snackbar.show()
                            }
                            is CommonMainActivityViewModel.Events.ShowSnackBar.DownloadReady -> {
                                // Ready download: the action text and callback come from the
                                // event, so tapping the snackbar button runs whatever the view
                                // model supplied.
                                val snackbar = makeSnackBar(event.text)
                                setAction(snackbar, event.actionText, event.action)
                                snackbar.show()
                            }
                        }
                    }
                    CommonMainActivityViewModel.Events.ResetWebViewFragment -> resetWebViewFragment()
                }
            }
        }

        lifecycle.coroutineScope.launchWhenStarted {
            // Maps each location event to a launcher or a navigation helper; the launcher results
            // flow back into locationViewModel, which may emit another event here.
            locationViewModel.locationEvents.collect { event ->
                when (event) {
                    is LocationViewModel.LocationEvents.AppSettingsResolution -> {
                        enableLocationSettings(event.resolution)
                    }
                    LocationViewModel.LocationEvents.LocationSettings -> {
                        openAppLocationSettings()
                    }
                    is LocationViewModel.LocationEvents.NavigateTo -> {
                        when (event) {
                            LocationViewModel.LocationEvents.NavigateTo.WebViewFragment -> {
                                navigateWebViewFragment()
                            }
                            LocationViewModel.LocationEvents.NavigateTo.LocationPermissionFragment -> {
                                navigateLocationPermissionFragment()
                            }
                            LocationViewModel.LocationEvents.NavigateTo.EnableLocationFragment -> {
                                navigateEnableLocationFragment()
                            }
                            LocationViewModel.LocationEvents.NavigateTo.LocationPermissionToSettingsFragment -> {
                                navigateLocationPermissionToSettingsFragment()
                            }
                            LocationViewModel.LocationEvents.NavigateTo.LocationOutOfMexico -> {
                                navigateLocationOutOfMexicoFragment()
                            }
                        }
                    }
                    LocationViewModel.LocationEvents.RequestUserPermissions -> {
                        // Example: on the first request the flag is false, so the dialog opens and
                        // the flag is stored. After one denial the rationale check returns true
                        // and the dialog opens again. Once the system stops offering the dialog,
                        // the rationale check returns false and the user is sent to the settings
                        // flow instead.
                        val dataRequested =
                            LocalDataBase.getBoolean(LOCATION_PERMISSION_REQUESTED)
                        if (!dataRequested) {
                            locationPermissionRequest()
                        } else {
                            val shouldShowRequestPermissionRationale: Boolean =
                                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                            if (!shouldShowRequestPermissionRationale) locationViewModel.launchLocationSettings()
                            else locationPermissionRequest()
                        }
                    }
                    LocationViewModel.LocationEvents.ShowLocationError -> showLocationError()
                }
            }
        }

        // The launch intent is handled here and later intents in onNewIntent, so cold starts and
        // re-deliveries to a running instance reach the same view model method.
        activityViewModel.handleIntent(intent)

        // The update manager is resolved from this activity's Koin scope and handed this activity
        // for its update flow.
        inAppUpdateManager = getKoinScope().get()
        inAppUpdateManager.setActivityForUpdateFlow(this@CommonMainActivity)
    }

    override fun onNetworkConnectionAvailable() {
        // emit suspends, so it runs in lifecycleScope on the main dispatcher; that scope is
        // cancelled on destroy, so a callback arriving later emits nothing.
        lifecycleScope.launch {
            activityViewModel.networkConnectionState.emit(ConnectivityState.AVAILABLE)
        }
    }

    override fun onNetworkConnectionLost() {
        lifecycleScope.launch {
            activityViewModel.networkConnectionState.emit(ConnectivityState.NOT_AVAILABLE)
        }
        // A separate coroutine keeps the 2000 ms wait from delaying the state emission above; only
        // after the wait is the view model asked whether to run the navigation to the
        // connection-lost screen.
        lifecycleScope.launch {
            delay(2000)
            activityViewModel.performIfInternetConnectionNotAvailable(this@CommonMainActivity) {
                navigateFragment(R.id.internetConnectionLostFragment)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Validation restarts on every resume, so returning from the permission dialog or system
        // settings re-checks the location state.
        locationViewModel.startValidation()

        activityViewModel.apply {
            // Same check as after a loss, run right away on each resume so the connection-lost
            // screen does not have to wait for a listener callback.
            performIfInternetConnectionNotAvailable(this@CommonMainActivity) {
                navigateFragment(R.id.internetConnectionLostFragment)
            }
            monitorNetworkConnectivity(this@CommonMainActivity, this@CommonMainActivity)
        }
    }

    override fun onPause() {
        super.onPause()

        // Pairs with monitorNetworkConnectivity in onResume, so each registration is followed by a
        // stop across pause and resume cycles.
        activityViewModel.stopMonitoringNetworkConnectivity(this@CommonMainActivity)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        activityViewModel.handleIntent(intent)
    }

    /**
     * Navigates to an specific fragment of this app
     *
     * @param destinationId Id of the destination to navigate
     */
    internal fun navigateFragment(destinationId: Int) {
        val currentController: NavController = navController
        // A null current destination gives null, which never equals an Int id, so navigation goes
        // ahead in that case.
        val currentDestinationId: Int? = currentController.currentDestination?.id

        // Prevent navigation to current destination
        if (currentDestinationId != destinationId) {
            currentController.navigate(destinationId)
        }
    }

    /**
     * Navigates to the [webViewFragmentId] destination. If there's an instance of this fragment, pop back to it;
     * if not, create a new one.
     */
    internal fun navigateWebViewFragment() {
        navController.let { currentController: NavController ->
            if (currentController.isInBackStack(webViewFragmentId)) {
                Timber.d("CommonMainActivity isInBackStack")
                // With inclusive set to false, every entry above the existing web view is removed
                // and that entry is kept, so its state survives instead of a second copy being
                // created.
                currentController.popBackStack(webViewFragmentId, false)
            } else {
                // prevent navigation to current destination
                if (currentController.currentDestination?.id != webViewFragmentId) {
                    Timber.d("CommonMainActivity not isInBackStack")
                    currentController.navigate(webViewFragmentId)
                }
            }
        }
    }

    /**
     * Navigate to web view after popping out current web view fragment
     */
    internal fun resetWebViewFragment() {
        navController.apply {
            // Pops the top entry and then pushes a new web view destination; if another screen is
            // on top, that screen is popped instead and the old web view entry stays below the new
            // one.
            popBackStack()
            navigate(webViewFragmentId)
        }
    }

    /**
     * Launch location permissions dialog
     */
    internal fun locationPermissionRequest() {
        // Fine and coarse location are requested together, and the result map with one Boolean per
        // permission goes to permissionsRequestResult. The flag is saved right after launching,
        // before the user answers, so any later RequestUserPermissions event takes the rationale
        // branch even if the dialog was dismissed.
        activityResultMultipleLocationPermissions.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
        // Save that the location permissions were requested
        LocalDataBase.saveBoolean(LOCATION_PERMISSION_REQUESTED, true)
    }

    /**
     * Launch enable location dialog
     *
     * @param resolution the pending intent
     */
    internal fun enableLocationSettings(resolution: PendingIntent) {
        // The PendingIntent comes from a resolution event; wrapping it in an IntentSenderRequest
        // routes the user's answer back through activityResultIntentSender.
        activityResultIntentSender.launch(
            IntentSenderRequest.Builder(resolution).build()
        )
    }

    /**
     * Launch settings dialog
     */
    internal fun openAppLocationSettings() {
        // Open app settings to re-enable location permissions
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI opens this app's own details page; when the user returns, the result is
        // passed to appSettingsResult.
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        appSettingsStartActivityForResultLauncher.launch(intent)
    }

    /**
     * Finishes this activity when it was started from the launcher with the main action
     * but is not the root of its task.
     */
    private fun stopRefreshingApp() {
        // A launcher start that creates a new instance above an existing task closes that instance
        // instead of stacking a second copy of the app.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null) {
            if (intent.action.equals(Intent.ACTION_MAIN)) {
                finish()
            }
        }
    }

    /**
     * Make a SnackBar with [text] with duration INDEFINITE
     *
     * @param text to show
     * @return a [Snackbar]
     */
    internal fun makeSnackBar(text: String): Snackbar {
        // android.R.id.content is the activity's content root, so the snackbar covers whichever
        // screen is showing; LENGTH_INDEFINITE keeps it until it is dismissed or replaced by
        // another snackbar. Colors are resolved against this activity's theme.
        return Snackbar.make(findViewById<View>(android.R.id.content)!!, text, Snackbar.LENGTH_INDEFINITE)
            .apply {
                setBackgroundTint(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.primary,
                        context.theme
                    )
                )

                setTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.white,
                        context.theme
                    )
                )
            }
    }

    /**
     * Set in [snackbar] an action with text [text] that will trigger [action] when pressed
     *
     * @param snackbar the Snackbar holding the action
     * @param text to show
     * @param action trigger when the action is pressed
     */
    internal fun setAction(snackbar: Snackbar, text: String, action: () -> Unit) {
        // The click listener ignores the clicked View and only calls action; Snackbar dismisses
        // itself after its action is clicked.
        snackbar.setAction(text) { action() }
        snackbar.setActionTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.secondary_dark,
                theme
            )
        )
    }

    /**
     * Add a [ProgressBar] to [snackbar]
     *
     * @param snackbar the Snackbar holding the ProgressBar
     */
    internal fun addProgressBar(snackbar: Snackbar) {
        val textView =
            snackbar.view.findViewById<View>(com.google.android.material.R.id.snackbar_text)

        // The text view's parent is the layout holding the message and the action, so addView
        // appends the spinner after them.
        val container = textView?.parent as ViewGroup
        val progressBar = ProgressBar(this)
        // SRC_IN recolors the indeterminate drawable with secondary_dark while keeping its shape.
        progressBar.indeterminateDrawable.setColorFilter(
            ResourcesCompat.getColor(
                progressBar.resources,
                R.color.secondary_dark,
                progressBar.context.theme
            ),
            PorterDuff.Mode.SRC_IN
        )
        container.addView(progressBar)
    }

    /**
     * Shows a non-cancelable location error dialog whose button fetches the location again
     */
    internal fun showLocationError() {
        // setCancelable(false) blocks the back button and outside taps, so the user can only leave
        // through the button, which asks the view model to fetch the location again; each
        // ShowLocationError event builds a new dialog.
        AlertDialog.Builder(this@CommonMainActivity)
            .setTitle(R.string.dialog_location_error_title)
            .setMessage(R.string.dialog_location_error_message)
            .setPositiveButton(R.string.dialog_location_error_button) { _, _ ->
                locationViewModel.fetchLocation()
            }
            .setCancelable(false)
            .show()
    }

    internal fun navigateLocationPermissionFragment() {
        // Goes through navigateFragment, so a repeated event while this screen is current is
        // ignored.
        navigateFragment(R.id.locationPermissionFragment)
    }

    internal fun navigateEnableLocationFragment() {
        navigateFragment(R.id.enableLocationFragment)
    }

    internal fun navigateLocationPermissionToSettingsFragment() {
        if (navController.currentDestination?.id != R.id.locationPermissionToSettingsFragment) {
            navigateFragment(R.id.locationPermissionToSettingsFragment)
        }
    }

    internal fun navigateLocationOutOfMexicoFragment() {
        // Like the other location helpers, this navigates only when the destination is not already
        // current.
        navigateFragment(R.id.locationOutOfMexicoFragment)
    }

}
