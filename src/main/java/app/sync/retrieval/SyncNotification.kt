/*
 * Owns the ongoing progress notification of FileSyncService under id 3. The builder is set up once
 * in init with a cancel action, a tap target and an indeterminate bar. createNotificationIfNeeded
 * must run first: it creates the channel and promotes the service to the foreground. After that,
 * updateNotification reposts the same builder with new text and progress. closeNotification
 * reverses this, and notificationShown gates every update in between.
 */
package app.sync.retrieval

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.garrilin.R
import com.garrilin.source.sync.FileSyncService
import com.garrilin.ui.screens.main.MainActivity

internal class SyncNotification(
    val context: Context,
    private val service: FileSyncService
) {
    private val notificationManager: NotificationManager

    private val builder: NotificationCompat.Builder

    /**
     * Set only by createNotificationIfNeeded and cleared by closeNotification; updates before the
     * first show or after a close are dropped.
     */
    var notificationShown = false

    init {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The cancel button sends this action string back to FileSyncService; FLAG_CANCEL_CURRENT
        // replaces any earlier PendingIntent with the same request code 0.
        val cancelIntent = PendingIntent.getService(
            context,
            0,
            Intent(context, FileSyncService::class.java)
                .apply {
                    action = "com.garrilin.file_sync_service.cancel"
                },
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )

        // This channel id must match the one created in createNotificationIfNeeded, or on Android
        // O and later the notification has no channel to be posted to.
        builder = NotificationCompat.Builder(context, "com.garrilin.FileSyncService").apply {
            setSmallIcon(R.drawable.ic_spiralling)
                .setContentTitle(context.getString(R.string.app_name))
                .setTicker(context.getString(R.string.app_name))
                .setProgress(100, 0, true)
                .setOngoing(true)
                .addAction(
                    R.drawable.ic_close,
                    context.getString(R.string.cancel),
                    cancelIntent
                )
                .setContentIntent(pendingIntent)
        }
    }

    fun updateNotification(
        title: String,
        content: String,
        subText: String?,
        max: Int,
        progress: Int,
        indeterminate: Boolean,
        @DrawableRes icon: Int
    ) {
        if (!notificationShown) return

        // A zero icon keeps whichever small icon was last set.
        if (icon != 0) {
            builder.setSmallIcon(icon)
        }
        builder.setContentText(content)
            .setContentTitle(title)
            .setProgress(max, progress, indeterminate)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setSubText(subText)
        }
        val notification = builder.build()
        // Id 3 is the same id passed to startForeground, so each update replaces the foreground
        // notification rather than adding another.
        notificationManager.notify(
            3,
            notification
        )
    }

    /**
     * Creates the channel, posts the notification and puts the service in the foreground; once
     * shown, later calls do nothing.
     */
    fun createNotificationIfNeeded() {
        if (notificationShown) return

        // Channels exist only from Android O; creating one with an id that already exists leaves
        // that channel as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "com.garrilin.FileSyncService",
                "File Sync",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(channel)
        }
        service.startForeground(3, builder.build())
        notificationShown = true
    }

    /**
     * Leaves the foreground and removes the notification; updates are dropped from then on.
     */
    fun closeNotification() {
        notificationShown = false
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
        notificationManager.cancel(3)
    }
}
