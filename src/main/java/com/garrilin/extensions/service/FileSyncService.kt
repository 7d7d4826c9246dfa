/*
 * Runs file-list sync requests one after another in a foreground Android service, then asks a
 * metadata service to fetch details for what was synced. Callers use the companion's start, which
 * wraps an All or Changes request in an intent. onStartCommand queues the request and starts the
 * queue runner only when none is running. The runner takes one request per coroutine on the main
 * dispatcher under a shared supervisor job, holds a partial wake lock while syncing, and
 * relaunches itself until the queue is empty, then stops the service.
 */
package com.garrilin.extensions.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.garrilin.R
import com.garrilin.extensions.models.FileListRequest
import com.garrilin.extensions.models.MetadataRequest
import com.garrilin.ui.screens.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.LinkedList
import power.acquireIfNeeded
import power.releaseIfHeld
import sources.SourceManager
import sync.FileSyncer
import utils.ContextUtils

class FileSyncService : Service() {
    /**
     * Created in onCreate and used as the parent of every runner coroutine; cancelling it in
     * onDestroy cancels the sync in flight, and as a supervisor a failed child does not cancel the
     * others.
     */
    private lateinit var supervisorJob: Job
    private var currentRequest: FileListRequest? = null
    /**
     * Stops a second runner from starting when another intent arrives mid-sync; the new request
     * just joins the queue and is picked up by the running loop.
     */
    private var running = false
    /**
     * Gates progress updates so the listener stops re-posting the notification after stopSyncing
     * or onDestroy has removed it with stopForeground.
     */
    private var foreground = false

    private val wakeLock by lazy {
        ContextUtils.getPowerManager(this).newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "FileSyncService:WakeLock"
        )
    }

    /**
     * FIFO queue; poll returns null when it is empty.
     */
    private val requestQueue = LinkedList<FileListRequest>()

    /**
     * Lazy so that progressListener, declared below, is already initialised when the syncer is
     * first built; an eager initialiser here would capture it as null.
     */
    private val syncer by lazy {
        FileSyncer(progressListener)
    }

    private val progressListener = object : FileSyncer.ProgressListener {
        override fun onProgress(progress: Int) {
            if (foreground) {
                notificationBuilder.d(progress.toString())
                // Posting under the same id replaces the foreground notification instead of adding
                // a new one.
                notificationManager.notify(
                    NOTIFICATION_ID_LIBRARY_SYNC,
                    notificationBuilder.build()
                )

                ContextUtils.notifySyncProgress(this@FileSyncService)
            }
        }
    }

    private val notificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    private val notificationBuilder by lazy {
        val cancelIntent = Intent(this, FileSyncService::class.java)
        cancelIntent.action = "com.garrilin.FileSyncService.cancel"

        // Tapping Cancel sends this intent back to onStartCommand, which matches its action;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
        val cancelPending = PendingIntent.getService(
            this,
            0,
            cancelIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val intent = PendingIntent.getActivity(
            applicationContext, 0,
            Intent(applicationContext, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )

        NotificationCompat.Builder(
            applicationContext,
            NOTIFICATION_CHANNEL_ID
        ).apply {
            e(getString(R.string.syncing_items))
            k(getString(R.string.syncing_items))
            setSmallIcon(R.drawable.ic_sync_white)
            // Indeterminate bar until progress updates arrive; the maximum is 100.
            setProgress(100, 0, true)
            setOngoing(true)
            addAction(R.drawable.ic_delete, getString(R.string.cancel), cancelPending)
            setContentIntent(intent)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        supervisorJob = SupervisorJob()

        foreground = true

        // Notification channels exist only from Android O; low importance shows the notification
        // without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "File Sync",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(channel)
        }

        val notification = notificationBuilder.build()
        notificationManager.notify(NOTIFICATION_ID_LIBRARY_SYNC, notification)
        // A service started with startForegroundService must call startForeground soon after, or
        // the system stops the app.
        startForeground(NOTIFICATION_ID_LIBRARY_SYNC, notification)
    }

    override fun onDestroy() {
        super.onDestroy()

        currentRequest = null
        running = false
        foreground = false
        wakeLock.releaseIfHeld()
        supervisorJob.cancel()

        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == "com.garrilin.FileSyncService.cancel") {
            stopSyncing(null)
        } else {
            // The intent can be null or carry no request; the runner then polls null, matches no
            // branch, finds the queue empty and stops the service.
            val request: FileListRequest? = intent?.getParcelableExtra(EXTRA_FILE_REQUEST)
            request?.let { requestQueue.add(it) }
            if (!running) {
                running = true
                runQueueIfNeeded()
            }
        }
        // The service is not recreated after the system kills it, so queued requests are dropped.
        return START_NOT_STICKY
    }

    // Processes queued requests one at a time until the queue is empty
    private fun runQueueIfNeeded() {
        CoroutineScope(Dispatchers.Main + supervisorJob).launch {
            running = true

            // Example: with the queue [All(a), Changes(b)], this coroutine runs All(a), sees b
            // still queued and launches another, which runs Changes(b) and then stops.
            currentRequest = requestQueue.poll()
            when (currentRequest) {
                is FileListRequest.All -> runAllRequest(currentRequest as FileListRequest.All)
                is FileListRequest.Changes -> runChangesRequest(currentRequest as FileListRequest.Changes)
            }

            // Requests added by onStartCommand during a sync are picked up here, because running
            // stays true until stopSyncing.
            if (requestQueue.isEmpty()) {
                stopSyncing(null)
            } else {
                runQueueIfNeeded()
            }
        }
    }

    private fun stopSyncing(message: String?) {
        if (message != null) {
            ContextUtils.showTextToast(this, message)
        }
        wakeLock.releaseIfHeld()
        running = false
        foreground = false
        stopForeground(true)
        // stopSelf leads to onDestroy, which also cancels the supervisor job.
        stopSelf()
    }

    private suspend fun runAllRequest(request: FileListRequest) {
        wakeLock.acquireIfNeeded()
        syncer.syncAll(applicationContext, request.path)
        // Released before metadata work, which runs in a separate service.
        wakeLock.releaseIfHeld()

        // For one path, metadata is requested only if its source exists and has metadata enabled;
        // with a null path it is requested without that check.
        if (request.path != null) {
            val source = SourceManager.getSource(request.path)
            if (source != null && !source.isMetadataDisabled()) {
                retrieveMetadata(null, request.path)
            }
        } else {
            retrieveMetadata(null, null)
        }
    }

    private suspend fun runChangesRequest(request: FileListRequest) {
        wakeLock.acquireIfNeeded()
        val changes = syncer.syncChanges(applicationContext, request.path)
        wakeLock.releaseIfHeld()

        // Only the ids returned as changed go on; an empty result starts no metadata work.
        if (changes.isNotEmpty()) {
            retrieveMetadata(changes, request.path)
        }
    }

    /**
     * With null ids metadata is requested by path; otherwise by the given ids with a null path,
     * and the two calls pass different final flags.
     */
    private fun retrieveMetadata(ids: List<String>?, path: String?) {
        if (ids == null) {
            MetadataService.startMetadataService(
                this,
                MetadataRequest.Retrieve(false, path),
                false
            )
        } else {
            MetadataService.startMetadataService(
                this,
                MetadataRequest.Retrieve(false, null, ids, false),
                true
            )
        }
    }

    companion object {
        private const val EXTRA_FILE_REQUEST = "EXTRA_FILE_REQUEST"
        private const val NOTIFICATION_CHANNEL_ID = "com.garrilin.FileSyncService"
        private const val NOTIFICATION_ID_LIBRARY_SYNC = 3

        /**
         * A null context makes this a silent no-op; the toast text depends on whether a full sync
         * or a changes sync was asked for.
         */
        fun start(context: Context?, all: Boolean, path: String?, showProgress: Boolean) {
            if (context == null) {
                return
            }

            val request = if (all) {
                FileListRequest.All(path)
            } else {
                FileListRequest.Changes(path)
            }
            val intent = Intent(context, FileSyncService::class.java)
            intent.putExtra(
                FileSyncService.EXTRA_FILE_REQUEST,
                request
            )
            // On Android O and later this starts a foreground service; on older versions
            // ContextCompat falls back to startService.
            ContextCompat.startForegroundService(context, intent)

            if (showProgress) {
                if (all) {
                    ContextUtils.showToast(context,
                        R.string.loading_songs_see_notification_for_details
                    )
                } else {
                    ContextUtils.showToast(context,
                        R.string.sync_songs_see_notification_for_details
                    )
                }
            }
        }
    }
}
