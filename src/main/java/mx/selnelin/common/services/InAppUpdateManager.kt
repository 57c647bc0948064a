/*
 * Wraps Play Core's AppUpdateManager to check for a flexible in-app update, start it and pass
 * install progress to a caller. The init block registers an install-state listener straight away.
 * That listener turns the PENDING, DOWNLOADING and DOWNLOADED states into Events for
 * onEventListener, so setEventListener must be called before any state arrives.
 * setActivityForUpdateFlow stores the activity, queries update info and starts the flow when an
 * update is available. After InstallDownloaded, the caller calls completeUpdate, and
 * unregisterInAppUpdate removes the listener.
 */
package mx.selnelin.common.services

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson
import mx.selnelin.common.CommonMainActivity
import timber.log.Timber

class InAppUpdateManager(private val appUpdateManager: AppUpdateManager) {

    /**
     * Assigned in setActivityForUpdateFlow before startUpdateFlowResult reads it; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var activity: CommonMainActivity
    private val listener: InstallStateUpdatedListener

    /**
     * Must be set through setEventListener before the install listener fires, because invoking it
     * while unset throws.
     */
    lateinit var onEventListener: (Events) -> Unit

    companion object {
        /**
         * Passed to startUpdateFlowForResult so the activity can match the update flow's result to
         * this request.
         */
        private const val UPDATE_REQUEST_CODE = 111
    }

    sealed class Events {
        /**
         * Progress fraction is bytesDownloaded / totalBytesToDownload; for example, 2 000 000 of 8
         * 000 000 is 25%.
         */
        class InstallDownloading(val bytesDownloaded: Long, val totalBytesToDownload: Long) : Events()
        object InstallPending : Events()
        object InstallDownloaded: Events()
    }

    init {
        listener = InstallStateUpdatedListener { state ->
            Timber.i("UPDATE_APP: Success ${Gson().toJson(state)}")
            // Used as a statement, so the other statuses (such as INSTALLING, INSTALLED, FAILED
            // and CANCELED) produce no event.
            when (state.installStatus()) {
                InstallStatus.PENDING -> {
                    onEventListener.invoke(Events.InstallPending)
                }
                InstallStatus.DOWNLOADING -> onEventListener.invoke(Events.InstallDownloading(state.bytesDownloaded(), state.totalBytesToDownload()))
                InstallStatus.DOWNLOADED -> onEventListener.invoke(Events.InstallDownloaded)
            }
        }.also {
            appUpdateManager.registerListener(it)
        }

    }

    /**
     * Counterpart to the registration in init; call it when the owner is finished so the listener
     * is not kept.
     */
    fun unregisterInAppUpdate() {
         appUpdateManager.unregisterListener(listener)
    }

    /**
     * getAppUpdateInfo returns an asynchronous Task, so the update flow starts later, inside the
     * success callback. Only UPDATE_AVAILABLE starts it, and other availability values are only
     * logged.
     */
    fun setActivityForUpdateFlow(activity: CommonMainActivity) {
        this.activity = activity
        appUpdateManager.appUpdateInfo.apply {
            addOnSuccessListener { appUpdateInfo ->
                Timber.i("UPDATE_APP: Success ${Gson().toJson(appUpdateInfo)}")
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    startUpdateFlowResult(appUpdateInfo)
                }
            }
            addOnFailureListener {
                Timber.e(it, "UPDATE_APP")
            }
        }
    }

    private fun startUpdateFlowResult(appUpdateInfo: AppUpdateInfo) {
        appUpdateManager.startUpdateFlowForResult(
                // Pass the info that is returned by 'getAppUpdateInfo()'.
                appUpdateInfo,
                // The activity that starts the update flow
                activity,
                // Flexible update that may delete asset packs
                AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE)
                        .setAllowAssetPackDeletion(true)
                        .build(),
                // Include a request code to later monitor this update request.
                UPDATE_REQUEST_CODE
        )
    }

    fun setEventListener(onEvent: (Events) -> Unit) {
        this.onEventListener = onEvent
    }

    /**
     * Installs an update that has finished downloading, so it is meant to be called after an
     * InstallDownloaded event.
     */
    fun completeUpdate() {
        appUpdateManager.completeUpdate()
    }
}
