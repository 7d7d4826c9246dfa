/*
 * Runs offline downloads as an ExoPlayer DownloadService in the foreground, using the
 * application's shared DownloadManager. getDownloadManager builds that manager when it is first
 * needed and attaches a listener. On a completed download the listener posts a separate notice and
 * marks the song downloaded in SongRepository off the main thread; on a failed download it posts a
 * notice only. While downloads run, the foreground notice shows the average progress of those
 * actively downloading. A foreground-service timeout stops the service and logs an analytics
 * event.
 */
package com.garrilin.player

import android.app.Notification
import android.content.Context
import android.os.Bundle
import app.menu.dispatch.getMainApplication
import app.menu.dispatch.isNotificationDisabled
import com.garrilin.R
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.util.NotificationUtil
import com.google.android.exoplayer2.util.Util
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import player.DownloadCompletionCallback
import player.NotificationFactory
import app.repository.SongRepository
import app.config.CoroutineRunner

/**
 * Keeps songs for offline play: runs the MainApplication's DownloadManager (which writes to the
 * external cache) in the foreground and posts a notice for each finished or failed download.
 */
class ExoDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID,
    DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    "com.garrilin.DownloadService",
    R.string.download_channel_name,
    0
) {
    /**
     * Lazy, so the factory is built with the service as its context only after the service is set
     * up, not during construction.
     */
    private val notificationHelper: NotificationFactory by lazy { NotificationFactory(this) }

    /**
     * Keeps getDownloadManager from adding a second listener when it is called again on this
     * service instance.
     */
    private var listenerAttached = false

    /**
     * The application's download manager (built by initPlayer if needed), with the terminal-state
     * notifier attached once.
     */
    override fun getDownloadManager(): DownloadManager {
        val application = getMainApplication()!!
        if (application.downloadManager == null) {
            application.initPlayer()
        }
        // If initPlayer still leaves no manager, the service cannot run, so this throws instead of
        // returning null.
        val downloadManager = application.downloadManager
            ?: throw IllegalStateException("No external storage for downloads")
        if (!listenerAttached) {
            downloadManager.addListener(TerminalStateNotificationHelper(applicationContext, notificationHelper))
            listenerAttached = true
        }
        return downloadManager
    }

    /**
     * With no Scheduler, nothing restarts downloads on its own when unmet requirements later
     * become met.
     */
    override fun getScheduler(): Scheduler? = null

    /**
     * The progress notice shown while downloads run: overall percent of the running downloads,
     * indeterminate while none reports a size.
     */
    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification {
        var totalPercent = 0f
        var known = 0
        // Only downloads in STATE_DOWNLOADING count, and one with a negative percent (size not yet
        // known) is left out of the average. For example, 40% and 80% give 60%, and adding an
        // unknown-size download still gives 60%.
        for (download in downloads) {
            if (download.state != Download.STATE_DOWNLOADING) continue
            val percent = download.percentDownloaded
            if (percent >= 0) {
                totalPercent += percent
                known++
            }
        }
        val builder = notificationHelper.progressBuilder
        builder.setSmallIcon(R.drawable.image_baseline_cloud_download_24px)
        builder.setContentTitle(getString(R.string.downloading))
        builder.setOngoing(true)
        builder.setShowWhen(false)
        if (known > 0) {
            builder.setProgress(100, (totalPercent / known).toInt(), false)
        } else {
            // With nothing measurable, the bar is indeterminate instead of stuck at 0%.
            builder.setProgress(100, 0, true)
        }
        return builder.build()
    }

    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        // The service is stopped after the platform's timeout callback, and any analytics failure
        // is swallowed so it cannot break that shutdown.
        stopSelf()
        val bundle = Bundle()
        bundle.putString("service_name", "ExoDownloadService")
        try {
            FirebaseAnalytics.getInstance(this)
                .logEvent("foreground_service_timeout", bundle)
        } catch (e: Exception) { }
    }

    /**
     * Posts a notification when a download completes or fails, and marks completed downloads in the database.
     */
    inner class TerminalStateNotificationHelper(
        val context: Context,
        private val notificationHelper: NotificationFactory
    ) : DownloadManager.Listener {
        /**
         * Repository writes run on the IO dispatcher, so this callback returns at once and does no
         * database work itself.
         */
        private val scope = CoroutineScope(Dispatchers.IO)
        override fun onDownloadChanged(
            downloadManager: DownloadManager,
            download: Download,
            finalException: Exception?
        ) {
            val request = download.request
            val notification =
                when (download.state) {
                    // completed
                    3 -> {
                        // The file and source ids travel as query parameters on the download URI.
                        // Without both, the database is not updated, but the success notice is
                        // still built.
                        val stringUri = request.uri
                        val fileId =
                            stringUri.getQueryParameter("file_id")
                        val sourceId =
                            stringUri.getQueryParameter("source_id")
                        if (fileId != null && sourceId != null) {
                            scope.launch {
                                SongRepository
                                    .setDownloadState(
                                        fileId,
                                        sourceId,
                                        true
                                    )
                            }.invokeOnCompletion(DownloadCompletionCallback(this))
                        }
                        // The notice's text is the request's custom data decoded as UTF-8.
                        notificationHelper.buildNotification(
                            context,
                            R.drawable.image_baseline_cloud_download_24px,
                            Util.fromUtf8Bytes(request.data),
                            R.string.download_success
                        )
                    }
                    // failed
                    4 ->
                        notificationHelper.buildNotification(
                            context,
                            R.drawable.image_vector_offline,
                            Util.fromUtf8Bytes(request.data),
                            R.string.download_fail
                        )
                    else -> return
                }
            // With notifications disabled nothing is posted; a completed download is still
            // recorded above.
            if (this@ExoDownloadService.isNotificationDisabled()) return
            // The shared counter is bumped before use, so each notice gets a new id and does not
            // replace earlier ones.
            NotificationUtil.setNotification(
                context,
                ++CoroutineRunner.notificationCounter,
                notification
            )
        }
    }

    private companion object {
        /**
         * Id of the ongoing progress notice, passed to the DownloadService constructor.
         */
        const val FOREGROUND_NOTIFICATION_ID = 3
    }
}
