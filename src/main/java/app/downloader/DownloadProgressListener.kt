/*
 * Turns FileDownloader progress callbacks into updates of the service's ongoing download
 * notification, at most about once per second.
 */
package app.downloader

import android.os.Build
import app.util.Logger2
import com.garrilin.source.downloader.FileDownloader
import com.garrilin.source.downloader.SPDownloadService
import music.requests.DownloadRequest

class DownloadProgressListener(
    private val service: SPDownloadService
) : FileDownloader.ProgressListener {
    override fun onProgress(progress: Int) {
        val current: DownloadRequest? = service.currentSong
        val queuedSongs = service.queuedSongs
        if (current == null || !service.downloading) {
            return
        }
        Logger2.log("Download progress = $progress")
        // The current request has already been polled off pendingQueue, so with 5 queued and 3
        // still pending this gives 2, shown as "2/5".
        val position = queuedSongs.size - service.pendingQueue.size
        val notificationHelper = service.notificationHelper
        val builder = notificationHelper.builder
        val title = service.currentSong!!.song.fileName
        val positionText = "$position/${queuedSongs.size}"
        val progressText = "$progress%"
        if (!notificationHelper.updatesEnabled) return
        // Calls within 1000 ms of the previous notify are dropped, so a burst of callbacks posts a
        // single update.
        if (System.currentTimeMillis() - notificationHelper.lastUpdateTime < 1000) return
        notificationHelper.lastUpdateTime = System.currentTimeMillis()
        builder.setContentInfo(positionText)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setSubText(progressText)
        }
        builder.setContentTitle(title)
        builder.setProgress(100, progress, false)
        // Id 5 reposts over the same notification rather than adding new ones.
        notificationHelper.notificationManager.notify(
            5,
            builder.build()
        )
    }
}
