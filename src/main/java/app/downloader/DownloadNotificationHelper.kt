/*
 * Holds the ongoing download notification that SPDownloadService shows while it works. The
 * constructor prepares a builder with a stop action and a tap target; DownloadProgressListener
 * later changes that same builder, checks updatesEnabled and uses lastUpdateTime to throttle
 * re-posting.
 */
package app.downloader

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.garrilin.R
import com.garrilin.source.downloader.SPDownloadService
import com.garrilin.ui.screens.main.MainActivity

class DownloadNotificationHelper(
    @JvmField val context: Context,
    @JvmField val service: SPDownloadService
) {
    @JvmField
    val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @JvmField
    val builder: NotificationCompat.Builder

    /**
     * Millisecond timestamp of the last progress notify, compared with the current time for the
     * one-second throttle.
     */
    @JvmField
    var lastUpdateTime: Long = 0

    @JvmField
    var updatesEnabled = false

    init {
        val cancelIntent = Intent(context, SPDownloadService::class.java)
        cancelIntent.action = "com.garrilin.source.service.download_service.cancel"
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent for the cancel action, and
        // FLAG_IMMUTABLE supplies the mutability flag newer Android releases demand.
        val pendingIntent: PendingIntent =
            PendingIntent.getService(
                context,
                0,
                cancelIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        val contentIntent: PendingIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        builder = NotificationCompat.Builder(context, "com.garrilin.DownloadService")
        builder.setTicker(context.getString(R.string.downloading))
            .setOngoing(true)
            .setContentTitle(context.getString(R.string.downloading))
            .setSmallIcon(R.drawable.ic_material_download)
            .setProgress(100, 0, true)
            .addAction(
                R.drawable.ic_close_black_24dp,
                context.getString(R.string.action_stop_and_exit),
                pendingIntent
            )
            .setContentIntent(contentIntent)
    }
}
