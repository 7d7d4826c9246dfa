package com.garrilin.player

import Z1.Z_2
import Z1.G_2
import analytics.Analytics
import android.content.Context
import android.os.Bundle
import com.garrilin.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notifications.isNotificationDisabled
import player.DownloadCompletionCallback
import player.NotificationFactory
import repository.SongRepository
import app.config.CoroutineRunner
import v1.c_2
import v1.f_2
import v1.k_2

class ExoDownloadService : k_2() {
    private lateinit var notificationHelper: NotificationFactory

    /**
     * When the foreground-service time limit is hit, the service stops itself and logs an event.
     * Analytics errors are swallowed so the timeout handling always finishes.
     */
    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        stopSelf()
        val bundle = Bundle()
        bundle.putString("service_name", "ExoDownloadService")
        try {
            Analytics.get()
                .logEvent("foreground_service_timeout", bundle)
        } catch (e: Exception) { }
    }

    /**
     * Posts a notification when a download completes or fails, and marks completed downloads in the database.
     */
    private inner class TerminalStateNotificationHelper(
        private val context: Context,
        private val notificationHelper: NotificationFactory
    ) : f_2.c_2 {
        private val scope = CoroutineScope(Dispatchers.IO)
        override fun a() {}
        override fun b() {}
        override fun c(
            downloadManager: f_2,
            download: c_2
        ) {
            val request = download.a
            // With notifications disabled this returns before anything else. A completed download
            // is then not recorded in the database either.
            if (isNotificationDisabled(this@ExoDownloadService)) return
            // State 3 posts a success notice and state 4 posts a failure notice. Any other state
            // returns without posting anything.
            val notification =
                when (download.b) {
                    // completed
                    3 -> {
                        val stringUri = request.b
                        val fileId =
                            stringUri.getQueryParameter("file_id")
                        val sourceId =
                            stringUri.getQueryParameter("source_id")
                        // If the request URI lacks either id, the database is left alone, but the
                        // success notice is still posted.
                        if (fileId != null && sourceId != null) {
                            // The write runs on an IO scope and is not awaited, so the
                            // notification can appear before the state is saved.
                            scope.launch {
                                SongRepository
                                    .setDownloadState(
                                        fileId,
                                        sourceId,
                                        true
                                    )
                            }.invokeOnCompletion(DownloadCompletionCallback(this))
                        }
                        notificationHelper.buildNotification(
                            context,
                            R.drawable.image_baseline_cloud_download_24px,
                            Z_2.p(request.g),
                            R.string.download_success
                        )
                    }
                    // failed
                    4 ->
                        notificationHelper.buildNotification(
                            context,
                            R.drawable.image_vector_offline,
                            Z_2.p(request.g),
                            R.string.download_fail
                        )
                    else -> return
                }
            // Pre-incrementing gives each notice a fresh id, so earlier download notices are not
            // replaced.
            G_2.b(
                context,
                ++CoroutineRunner.lastNotificationId,
                notification
            )
        }

        override fun d(downloadManager: f_2) {}

        override fun e(
            downloadManager: f_2,
            flag: Boolean
        ) {
        }

        override fun f() {}
    }
}
