/*
 * Checks, under Robolectric, the app's flexible in-app update and its handling of FCM pushes,
 * tokens and the notification permission. The update tests put a FakeAppUpdateManager into Koin
 * before launch(). They then step it through accept, download and completion, reading the snackbar
 * text at each stage. The push tests build CodereMessagingService with Robolectric.setupService
 * and call its callbacks directly. They then read what reached PushConnector and what the shadow
 * NotificationManager holds.
 */
package mx.selnelin.casino

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.NotificationManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonParser
import ie.imobile.extremepush.PushConnector
import mx.selnelin.common.services.xtremepush.CodereMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Play's side of the update is Play Core's FakeAppUpdateManager; pushes come as the messaging host sends them. */
class UpdateAndPushTest : AppTest() {

    /**
     * Null until a Snackbar is attached, so the waits below keep comparing null with the wanted
     * text until one shows.
     */
    private fun snackbarText(activity: CasinoMainActivity) =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun availableUpdateRunsTheFlexibleFlowWithSnackbars() {
        val play = FakeAppUpdateManager(app).apply { setUpdateAvailable(62) }
        // Loaded before launch() so the AppUpdateManager the activity takes from Koin is this
        // fake.
        loadKoinModules(module { single<AppUpdateManager> { play } })
        ipCountry("MX")
        val activity = launch().get()
        // The fake shows this dialog once the app starts an update flow, so this waits for the
        // flow to begin.
        idleUntil { play.isConfirmationDialogVisible }

        play.userAcceptsUpdate()
        idleUntil({ snackbarText(activity) }) { snackbarText(activity) == "Actualización pendiente…" }
        val pending = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)!!.parent as ViewGroup
        // The pending snackbar must hold a ProgressBar in the same parent as its text view.
        assertTrue((0 until pending.childCount).any { pending.getChildAt(it) is ProgressBar })

        play.downloadStarts()
        play.setTotalBytesToDownload(20_000_000)
        play.setBytesDownloaded(5_000_000)
        // 5,000,000 of 20,000,000 bytes is 25 %, written with a space before the sign.
        idleUntil({ snackbarText(activity) }) { snackbarText(activity) == "Descargando actualización 25 %" }

        play.downloadCompletes()
        idleUntil({ snackbarText(activity) }) { snackbarText(activity) == "La actualización está lista." }
        val action = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)!!
        assertEquals("Instalar", action.text.toString())
        action.performClick()
        // The Instalar action must call completeUpdate, which in the fake shows the install
        // splash.
        assertTrue(play.isInstallSplashScreenVisible)
    }

    @Test
    fun noUpdateStartsNoFlow() {
        val play = FakeAppUpdateManager(app).apply { setUpdateNotAvailable() }
        loadKoinModules(module { single<AppUpdateManager> { play } })
        ipCountry("MX")
        launch()
        // Running every queued main-thread task lets the update check finish before the dialog is
        // looked at.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!play.isConfirmationDialogVisible)
    }

    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("000000000000@fcm.googleapis.com").setData(mapOf(*data)).build()

    /**
     * The gcm.n. keys put the title and body in FCM's notification form, so the message carries a
     * notification and not only data.
     */
    private fun notification(title: String, body: String) =
        message("gcm.n.e" to "1", "gcm.n.title" to title, "gcm.n.body" to body)

    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Test
    fun xtremePushMessageReachesTheSdkWithItsPictureAsIcon() {
        val service = Robolectric.setupService(CodereMessagingService::class.java)
        service.onMessageReceived(message("message" to """{"title":"Hola","picture":"https://casino.example.com/p.png"}"""))
        val shared = JsonParser.parseString(PushConnector.receivedMessages.last()["message"]).asJsonObject
        assertEquals("https://casino.example.com/p.png", shared["icon"].asString)
        // The message goes to the SDK only; the app itself posts nothing for it.
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun otherNotificationsShowInTheGeneralChannelWhenAllowed() {
        val service = Robolectric.setupService(CodereMessagingService::class.java)
        service.onMessageReceived(notification("Bono", "Tienes un bono"))
        service.onMessageReceived(notification("Bono 2", "Otro bono"))
        val channel = notifications.notificationChannels.single() as android.app.NotificationChannel
        assertEquals("CODERE_GENERAL_CHANNEL_ID", channel.id)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        // Both messages share one channel and leave one notification, the second replacing the
        // first.
        val shown = notifications.allNotifications.single()
        assertEquals("Bono 2", shown.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals("Otro bono", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString())
        assertNotNull(shown.contentIntent)

        shadowOf(app).denyPermissions(POST_NOTIFICATIONS)
        // Clearing the earlier notification makes the zero below show that nothing new was posted
        // once the permission is denied.
        app.getSystemService(NotificationManager::class.java)!!.cancelAll()
        service.onMessageReceived(notification("Bono 3", "Sin permiso"))
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun newTokenReachesXtremePush() {
        Robolectric.setupService(CodereMessagingService::class.java).onNewToken("token-1")
        assertEquals("token-1", PushConnector.token)
    }

    @Test
    fun notificationPermissionIsAskedAtStartWhenMissing() {
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS)
        ipCountry("MX")
        val activity = launch().get()
        // With the permission denied before launch, the activity asks for exactly
        // POST_NOTIFICATIONS and nothing else.
        assertEquals(listOf(POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }
}
