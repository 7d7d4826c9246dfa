/*
 * Takes the next request from the service's pending queue, downloads it, and posts a per-song
 * result notification. It acquires a wake lock and marks the service as downloading before
 * polling; an empty queue ends the run right there. The FileDownloader is created lazily with
 * service.progressListener and kept on the service, so later runs reuse the same instance and its
 * progress reporting.
 */
package app.downloader

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.config.CoroutineRunner
import app.menu.dispatch.acquireWakeLock
import app.menu.dispatch.isNotificationDisabled
import com.garrilin.R
import com.google.android.exoplayer2.util.NotificationUtil
import com.garrilin.source.downloader.FileDownloader
import com.garrilin.source.downloader.SPDownloadService
import com.garrilin.ui.screens.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MaybeStartDownloaderJob(private val service: SPDownloadService) {
    suspend fun run() {
        service.wakeLock.value.acquireWakeLock()
        service.downloading = true
        val request = service.pendingQueue.poll()
        // currentSong is set even when poll returns null, and DownloadProgressListener checks it
        // for null before updating.
        service.currentSong = request
        if (request == null) {
            return
        } else {
            if (service.songDownloader == null) {
                service.songDownloader = FileDownloader(
                    service.applicationContext,
                    service.progressListener
                )
            }
            val downloader = service.songDownloader!!
            // The Boolean result is not used; the outcome is read back from request.status below.
            withContext(Dispatchers.IO) {
                DownloadAndSaveJob(
                    downloader,
                    service.applicationContext,
                    request
                ).run()
            }
            val notificationHelper = service.notificationHelper
            val context: Context = notificationHelper.context
            // When notifications are disabled, the download still happens but no result is shown.
            if (context.isNotificationDisabled()) return
            val stateText: String
            val icon: Int
            if (request.status == 1) {
                icon = R.drawable.ic_check_circle_notif
                stateText = context.getString(R.string.downloaded_successfully)
            } else {
                stateText = context.getString(R.string.download_failed)
                icon = R.drawable.ic_warning_notif
            }
            val contentIntent: PendingIntent = PendingIntent.getActivity(
                context,
                0,
                Intent(context, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
            val builder = NotificationCompat.Builder(
                context,
                "com.garrilin.DownloadService"
            )
                .setContentTitle(request.song.fileName)
                .setContentText(stateText)
                .setTicker(stateText)
                .setSmallIcon(icon)
                .setOngoing(false)
                .setContentIntent(contentIntent)
            // Incrementing the shared counter gives each result its own id, so finished
            // notifications stack instead of replacing one another.
            NotificationUtil.setNotification(
                context, ++CoroutineRunner.notificationCounter,
                builder.build()
            )
        }
    }
}
