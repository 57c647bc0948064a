/*
 * Posts a single general notification that opens the app's main activity, and asks for the
 * notification permission on Android 13 and later. showGeneralNotification first makes sure the
 * channel exists, then builds the tap intent, then posts only if the permission is granted. It
 * depends on CommonApp.instance being set, because the target activity class comes from there.
 */
package mx.selnelin.common

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object NotificationsManager {

    private const val NOTIFICATION_CHANNEL_ID = "CODERE_GENERAL_CHANNEL_ID"
    private const val NOTIFICATION_ID = 2303

    /**
     * getNotificationChannel returns null when the channel does not exist yet, so the channel is
     * created once with high importance. Later calls reuse it unchanged.
     */
    private fun createGeneralNotificationChannelIfNeeded(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)
        if (channel == null) {
            val name = context.getString(R.string.notification_general_channel_name)
            val descriptionText = context.getString(R.string.notification_general_channel_desc)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val newChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
            newChannel.description = descriptionText
            notificationManager.createNotificationChannel(newChannel)
        }
    }

    fun showGeneralNotification(
        context: Context,
        title: String,
        body: String
    ) {
        createGeneralNotificationChannelIfNeeded(context)
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent and
        // replaces it. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, CommonApp.instance.mainActivity),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
        )
        // On Android 13 and later, a missing POST_NOTIFICATIONS grant makes the method return
        // without posting or reporting. Below 13 the check is skipped, since that permission is
        // not requested at runtime there.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            return
        }
        // The fixed NOTIFICATION_ID means each new call replaces the notification already shown
        // instead of stacking. Auto-cancel dismisses it on tap, and BigTextStyle lets a long body
        // expand past one line.
        NotificationManagerCompat.from(context)
            .notify(
                NOTIFICATION_ID,
                NotificationCompat.Builder(
                    context,
                    NOTIFICATION_CHANNEL_ID
                )
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSmallIcon(R.drawable.codere_notification_icon_green)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                    .build()
            )
    }

    /**
     * registerForActivityResult must run before the activity reaches STARTED, for example in
     * onCreate, or it throws. The result callback is empty, so whether the user grants or denies
     * is not acted on here.
     */
    fun checkPermission(activity: ComponentActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {

                activity.registerForActivityResult(
                    ActivityResultContracts.RequestPermission()
                ) { }.launch(
                    Manifest.permission.POST_NOTIFICATIONS
                )
            }
        }
    }
}
