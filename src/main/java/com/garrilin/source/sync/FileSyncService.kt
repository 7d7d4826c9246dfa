/*
 * Runs a foreground service that works through sync and metadata requests one at a time. Callers
 * start it through Launcher with a parcelable request; onStartCommand drops duplicates of the
 * current or a queued request, puts SourceScope requests first and others last, then starts a run
 * when idle. Each run polls one request on the main dispatcher, takes the wake lock and passes it
 * to handleRequest, with FileSyncFinishCallback attached for when the job ends. The listener
 * objects turn progress from the sync helper and MetadataRetriever into notification updates and
 * local broadcasts, and stop broadcasting once isStopping is set.
 */
package com.garrilin.source.sync

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.garrilin.R
import com.garrilin.ui.screens.main.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import app.config.CoroutineRunner
import app.menu.dispatch.acquireWakeLock
import app.menu.dispatch.getMainApplication
import app.menu.dispatch.getParcelableExtraCompat
import app.menu.dispatch.getPowerManager
import app.menu.dispatch.isNotificationDisabled
import app.menu.dispatch.releaseWakeLock
import app.menu.dispatch.sendLocalBroadcast
import app.menu.dispatch.sendRefreshSongList
import app.menu.dispatch.sendUpdateMetadata
import app.menu.dispatch.showToast
import app.menu.dispatch.startForegroundServiceSafely
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.model.AudioTag
import app.model.Song
import music.requests.Comparable
import music.requests.MediaRequest
import music.requests.SourceScope
import app.sync.retrieval.FileSyncFinishCallback
import app.sync.retrieval.SyncNotification
import app.source.DownloadChecker
import app.source.MusicSource
import source.util.SourceUtil
import app.util.Logger2
import java.util.LinkedList

/**
 * True while the active network offers internet access.
 */
private fun isNetworkAvailable(context: Context): Boolean {
    // Returns false when there is no connectivity manager or no capabilities for the active
    // network (for example, no active network at all); it checks only that the network claims
    // internet, not that the connection is validated.
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
    val capabilities =
        connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

class FileSyncService : Service() {

    companion object {

        /**
         * Dispatches on the runtime type of the request; it is called from inside the job that
         * runQueueIfNeeded launches, so the next request waits until it returns.
         */
        suspend fun handleRequest(service: FileSyncService, request: Comparable) {
            when (request) {
                is SourceScope.All -> {
                    val syncHelper =
                        service.getMainApplication()!!.getSyncHelper()
                    // Files are synced before any metadata request is queued, so a later Retrieve
                    // sees the synced files.
                    syncHelper.syncFiles(service.applicationContext, request.sourceId)
                    val id = request.sourceId
                    if (id != null) {
                        val source = SourceUtil.sources.firstOrNull {
                            it.id == id
                        }
                        // An id that matches no source gives null, and null == false is false, so
                        // nothing is queued; a source that skips retrieval also queues nothing.
                        if (source?.skipsMetadataRetrieval() == false) {
                            // Retrieve metadata only while connected over Wi-Fi or cellular
                            try {
                                val connectivityManager =
                                    service.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                                        ?: return
                                val activeNetwork = connectivityManager.activeNetwork
                                val actNw =
                                    connectivityManager.getNetworkCapabilities(
                                        activeNetwork
                                    ) ?: return
                                // A network with neither transport, such as Ethernet, returns here
                                // and leaves no metadata request.
                                if (!actNw.hasTransport(
                                        NetworkCapabilities.TRANSPORT_WIFI
                                    )
                                            && !actNw.hasTransport(
                                        NetworkCapabilities.TRANSPORT_CELLULAR
                                    )
                                ) {
                                    return
                                }

                            } catch (t: Exception) {
                                Logger2.logException(t)
                                return
                            }
                            // enqueueRequest only adds to requestQueue and launches nothing
                            // itself.
                            service.enqueueRequest(request.sourceId, null)
                        }
                    } else {
                        // A null source id queues a Retrieve with a null id, without the transport
                        // check.
                        service.enqueueRequest(null, null)
                    }
                }

                is SourceScope.Changes -> {
                    val syncHelper =
                        service.getMainApplication()!!.getSyncHelper()
                    // Only changed files are fetched; an empty list queues nothing, and a
                    // non-empty one queues a Retrieve limited to those files.
                    val files =
                        syncHelper.fetchFileList(service.applicationContext, request.sourceId)

                    if (files.isNotEmpty()) {
                        service.enqueueRequest(request.sourceId, files)
                    }
                }

                is MediaRequest.Retrieve -> {
                    // Stop here if network isn't available
                    if (!isNetworkAvailable(service)) {
                        // The request is dropped here, not put back on the queue.
                        val error = service.getString(R.string.internet_required)
                        service.showToast(error)
                        Logger2.debug(
                            "FileSyncService",
                            "Ignoring request $request"
                        )
                        return
                    }
                    service.getMetadataRetriever()
                        .processTracks(service.applicationContext, request)
                }

                is MediaRequest.Update -> {
                    // fetchMetadata reports success as a Boolean; a failure posts a one-off
                    // notification unless the user has notifications disabled.
                    val success = service.getMetadataRetriever()
                        .fetchMetadata(service.applicationContext, request)
                    if (!success) {
                        // if status isn't success, show a notification
                        val notificationHelper = service.notificationHelper
                        val context = notificationHelper.context
                        if (!context.isNotificationDisabled()) {
                            // Incrementing the shared counter gives every failure notification its
                            // own id, so they stack instead of replacing one another; onItemFound
                            // draws from the same counter.
                            val notificationId =
                                ++CoroutineRunner.notificationCounter

                            val title =
                                context.getString(R.string.saf_offline_update_failed_message)

                            val notificationIntent = Intent(context, MainActivity::class.java)
                            // Request code 0 with the same intent makes every such PendingIntent
                            // match, so they all open MainActivity.
                            val pendingIntent = PendingIntent.getActivity(
                                context,
                                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
                            )

                            val notificationChannelId =
                                "com.garrilin.FileSyncService"

                            val builder =
                                NotificationCompat.Builder(context, notificationChannelId)
                            builder.setContentTitle(request.song.fileName)
                                .setContentText(title).setTicker(title)
                                .setSmallIcon(R.drawable.ic_stat_name)
                                .setOngoing(false).setContentIntent(pendingIntent)

                            val updatedNotification = builder.build()

                            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(
                                notificationId,
                                updatedNotification
                            )
                        }
                    }
                }

                is MediaRequest.Artist -> {
                    service.getMetadataRetriever()
                        .readMetadata(service.applicationContext, request)
                }

                else -> {
                    Logger2.debug(
                        "FileSyncService",
                        "Unsupported Request $request"
                    )
                }
            }
        }

    }

    /**
     * Static entry points that start the service with a request stored under "EXTRA_FILE_REQUEST".
     */
    object Launcher {

        fun sendRequest(context: Context?, request: Comparable?) {
            // A null request is still sent; onStartCommand then finds no request and only tries to
            // run the queue.
            if (context == null) {
                return
            }
            val intent = Intent(context, FileSyncService::class.java)
            intent.putExtra(
                "EXTRA_FILE_REQUEST",
                request
            )
            context.startForegroundServiceSafely(intent)
        }

        fun enqueueById(context: Context?, id: String?, deep: Boolean) {
            // deep picks SourceScope.All (full sync, then metadata) over SourceScope.Changes (only
            // changed files).
            sendRequest(
                context,
                if (deep) SourceScope.All(id) else SourceScope.Changes(
                    id
                )
            )
        }

        fun enqueueSong(
            context: Context?,
            song: Song,
            tag: AudioTag,
            artworkUri: Uri?,
            applyInternal: Boolean,
        ) {
            val songId = song.id
            // Local songs and songs on read-only sources never reach the service; the read-only
            // check runs only with a non-null context, and sendRequest then returns on a null one.
            if (DownloadChecker.isLocal(song)) {
                Logger2.debug(
                    "FileSyncService",
                    "songId = $songId is local"
                )
                return
            } else if (context != null && song.resolveSource().isReadOnly(context)) {
                Logger2.debug(
                    "FileSyncService",
                    "songId = $songId is read-only"
                )
                return
            }

            sendRequest(
                context,
                MediaRequest.Update(
                    song, tag, artworkUri, applyInternal
                )
            )
        }
    }

    /**
     * Maps MetadataRetriever progress onto the ongoing notification and local broadcasts.
     */
    private val retrieverListener = object : MetadataRetriever.SyncListener {
        override fun onTrackProgress(total: Int, success: Int, title: String) {
            // Integer percentage: 3 of 8 gives 300 / 8 = 37, shown as "37%".
            notificationHelper.updateNotification(
                title, "$success/$total", "${(success * 100 / total)}%",
                total, success, false, R.drawable.ic_sync_drawable
            )
        }

        override fun onSongId(name: String) {
            // Broadcasts stop once the service is stopping, so receivers hear nothing from a
            // service being torn down.
            if (!isStopping) {
                val intent = Intent("com.garrilin.broadcast.update_metadata")
                intent.putExtra("name", name)
                this@FileSyncService.sendLocalBroadcast(intent)
            }
        }

        override fun onTrackCached(song: Song) {
            if (!isStopping) {
                this@FileSyncService.sendUpdateMetadata(song)
            }
        }

        override fun onTrackStarted(success: Int, song: Song) {
            // Here success is already a percentage: 40 shows "40%" and fills 40 of a 100-step bar.
            notificationHelper.updateNotification(
                "Updating ${song.fileName}", "$success%", "$success%",
                100, success, false, R.drawable.ic_sync_drawable
            )
        }
    }

    /**
     * Added to the sync helper's shared listener list in onCreate and removed in onDestroy, so the
     * helper holds this service only while it is alive.
     */
    private val syncListener: FileRetriever.Listener = object : FileRetriever.Listener {

        override fun onTotalCounted(size: Int) {
            val title = getString(R.string.downloading_files)
            // The true flag makes the bar indeterminate while the total is shown as text.
            notificationHelper.updateNotification(
                title, size.toString(), null,
                100, 0, true, R.drawable.ic_stat_download
            )
            if (!isStopping) {
                this@FileSyncService.sendRefreshSongList()
            }
        }

        override fun onItemProgress(total: Int, success: Int, title: String) {
            // Same integer percentage: 5 of 20 gives 25.
            val percentage = success * 100 / total
            notificationHelper.updateNotification(
                title, "$success/$total", "$percentage%",
                total, success, false, R.drawable.ic_sync_drawable
            )
        }

        // Posts a separate "downloaded" notification for each source, each with a fresh id from
        // the shared counter.
        override fun onItemFound(source: MusicSource) {
            val notificationHelper = notificationHelper
            val context = notificationHelper.context
            if (context.isNotificationDisabled()) {
                return
            }
            val notificationId = ++CoroutineRunner.notificationCounter
            val title = context.getString(R.string.file_downloaded)

            val notificationIntent = Intent(context, MainActivity::class.java)
            val pendingIntent = PendingIntent.getActivity(
                context,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
            )

            val notificationChannelId = "com.garrilin.FileSyncService"

            val builder = NotificationCompat.Builder(context, notificationChannelId)
            builder.setContentTitle(source.getTitle(context))
                .setContentText(title).setTicker(title)
                .setSmallIcon(R.drawable.ic_stat_done)
                .setOngoing(false).setContentIntent(pendingIntent)

            val updatedNotification = builder.build()

            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(notificationId, updatedNotification)
        }
    }

    /**
     * Registered in onCreate, unregistered in onDestroy.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Only re-checks the connection; a running Retrieve is cancelled only if the check
            // fails.
            handleMetadataNetwork()
        }

        override fun onLost(network: Network) {
            Logger2.debug("FileSyncService", "Network connection Lost")
            val error = getString(R.string.network_unavailable)
            this@FileSyncService.showToast(error)
            // Losing the network stops the whole service, not only the current request.
            shutdown()
        }
    }

    private lateinit var notificationHelper: SyncNotification
    /**
     * Partial wake lock, created on first use, taken at the start of each run and released in
     * onDestroy.
     */
    internal val wakeLock: PowerManager.WakeLock by lazy {
        getPowerManager().newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FileSyncService:WakeLock")
    }
    /**
     * Parent of every run; as a SupervisorJob, one failing run does not cancel it or later runs.
     */
    private lateinit var supervisorJob: CompletableJob

    private val connectivityManager by lazy { getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? }

    /**
     * Set by shutdown or onDestroy and cleared in onCreate; while true, enqueueRequest,
     * runQueueIfNeeded and the broadcasts do nothing.
     */
    private var isStopping: Boolean = false
    /**
     * Created on demand by getMetadataRetriever and closed and nulled in onDestroy.
     */
    private var metadataRetriever: MetadataRetriever? = null

    internal var activeJob: Job? = null
    /**
     * Holds the request being handled; poll on an empty queue leaves it null.
     */
    internal var currentRequest: Comparable? = null
    internal val requestQueue = LinkedList<Comparable>()

    /**
     * A non-null file list picks the four-argument Retrieve; null picks the two-argument one.
     */
    fun enqueueRequest(id: String?, files: List<String>?) {
        val request = if (files != null) MediaRequest.Retrieve(
            false,
            id,
            files,
            false
        ) else MediaRequest.Retrieve(
            id, false
        )
        if (!isStopping) requestQueue.add(request)
    }

    /**
     * Created on first use with retrieverListener, so every retriever reports to this service.
     */
    fun getMetadataRetriever(): MetadataRetriever {
        if (metadataRetriever == null) {
            metadataRetriever = MetadataRetriever(retrieverListener)
        }
        return metadataRetriever!!
    }

    fun runQueueIfNeeded() {
        // Runs on the main thread under supervisorJob, so cancelling that job in onDestroy also
        // cancels this request; a stopping service launches nothing.
        if (isStopping) return
        activeJob = CoroutineScope(Dispatchers.Main + supervisorJob).launch {
            // The request is taken when the job runs, not when it is launched; with an empty queue
            // this is null and the job ends at once, after taking the wake lock.
            currentRequest = requestQueue.poll()
            wakeLock.acquireWakeLock()
            currentRequest?.let {
                handleRequest(this@FileSyncService, it)
            }
        }.apply {
            // Runs when the job ends in any way: completed, cancelled or failed.
            invokeOnCompletion(FileSyncFinishCallback(this@FileSyncService))
        }
    }

    /**
     * Returns null, so clients cannot bind; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        isStopping = false
        supervisorJob = SupervisorJob()
        notificationHelper = SyncNotification(
            applicationContext,
            service = this
        )
        val mainApplication = getMainApplication()!!
        val syncHelper = mainApplication.getSyncHelper()
        val listeners = syncHelper.listeners

        // The check keeps the listener from being registered twice on the shared list.
        if (!listeners.contains(syncListener)) {
            listeners.add(syncListener)
        }

        // registerDefaultNetworkCallback needs API 24; older versions watch any network with
        // internet capability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager?.registerDefaultNetworkCallback(
                networkCallback
            )
        } else {
            val networkRequest = NetworkRequest.Builder().addCapability(
                NetworkCapabilities.NET_CAPABILITY_INTERNET
            ).build()
            connectivityManager?.registerNetworkCallback(networkRequest, networkCallback)
        }
    }

    private fun handleMetadataNetwork() {
        // Only a running Retrieve is cancelled; other request types keep running without a
        // network.
        if (!isStopping
            && currentRequest is MediaRequest.Retrieve
        ) {
            // Cancel the running retrieval if network isn't available
            if (!isNetworkAvailable(applicationContext)) {
                val error = getString(R.string.internet_required)
                showToast(error)
                activeJob?.cancel()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val mainApplication = getMainApplication()!!
        val syncHelper = mainApplication.getSyncHelper()
        val listeners = syncHelper.listeners
        // Removed first, so sync progress no longer reaches this service while the rest is torn
        // down.
        listeners.remove(syncListener)

        connectivityManager?.unregisterNetworkCallback(
            networkCallback
        )
        // Set before the queue is cleared, so callbacks still in flight neither broadcast nor
        // enqueue.
        isStopping = true
        notificationHelper.closeNotification()
        metadataRetriever?.close()
        currentRequest = null
        activeJob = null
        requestQueue.clear()
        wakeLock.releaseWakeLock()
        metadataRetriever = null
        // Cancelled last, after the queue is cleared; a request that a late step enqueues is
        // dropped, as isStopping is set.
        supervisorJob.cancel()
    }

    /**
     * The ongoing notification is created first on every start, before any action is handled.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        notificationHelper.createNotificationIfNeeded()
        if (intent?.action == "com.garrilin.file_sync_service.cancel") {
            // The cancel action ends the whole service, including the queue.
            shutdown()
        } else if (
            intent?.action == "com.garrilin.file_sync_service.cancel_metadata_retrieve") {
            // Cancels only a running Retrieve and keeps the queue, so other requests still run.
            if (!isStopping && currentRequest is MediaRequest.Retrieve) {
                activeJob?.cancel()
            }
        } else {
            val request =
                intent?.getParcelableExtraCompat(
                    "EXTRA_FILE_REQUEST",
                    Comparable::class.java
                )
            if (request != null) {
                // isSameAs compares against the running and queued requests, so a repeated request
                // is logged and dropped.
                if (request.isSameAs(currentRequest)) {
                    Logger2.debug(
                        "FileSyncService",
                        "Duplicate $request"
                    )
                } else {
                    val queuedRequest = requestQueue.firstOrNull {
                        request.isSameAs(it)
                    }
                    if (queuedRequest == null) {
                        // SourceScope requests jump the queue: with [Update] queued, an All
                        // request gives [All, Update].
                        if (request is SourceScope) {
                            requestQueue.addFirst(request)
                        } else {
                            requestQueue.add(request)
                        }
                    } else {
                        Logger2.debug(
                            "FileSyncService",
                            "Duplicate $request"
                        )
                    }
                }
            }
            // A run starts only when nothing is current and no job is active; otherwise the
            // request waits in the queue.
            if (currentRequest == null && activeJob?.isActive != true) {
                runQueueIfNeeded()
            }
        }
        // START_NOT_STICKY: the system does not restart the service after the process is killed,
        // and the queue is lost.
        return START_NOT_STICKY
    }


    fun shutdown() {
        // Repeated calls do nothing; stopSelf leads to onDestroy, which does the rest of the
        // cleanup.
        if (isStopping) {
            return
        }
        isStopping = true
        notificationHelper.closeNotification()
        stopSelf()
    }

    override fun onTimeout(startId: Int, fgsType: Int) {
        super.onTimeout(startId, fgsType)
        // When the system reports that the foreground time limit is reached, the service stops and
        // logs an analytics event; any analytics error is swallowed.
        shutdown()
        val props = Bundle()
        props.putString("service_name", "FileSyncService")
        try {
            FirebaseAnalytics.getInstance(this)
                .logEvent("foreground_service_timeout", props)
        } catch (_: Exception) {
        }
    }

}
