package com.garrilin.source.downloader

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Parcelable
import android.os.PowerManager
import android.widget.Toast
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.downloader.AddToQueueJob
import app.downloader.DownloadNotificationHelper
import app.downloader.DownloadProgressListener
import app.downloader.MaybeStartDownloaderJob
import app.model.Album
import app.model.Artist
import app.model.Folder
import app.model.Genre
import app.model.ItemLoader
import app.model.Playlist
import app.model.Song
import app.source.DownloadChecker
import app.util.AppUtil
import app.util.Logger2
import com.garrilin.R
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import music.requests.DownloadRequest

/**
 * Saves songs of remote sources onto the device (MediaStore on API 29+, the public Music folder
 * before), one at a time, with a progress notification. Requests come in by intent: song ids, or
 * one album, artist, genre, folder or playlist whose songs are queued.
 */
class SPDownloadService : Service() {

    /** Requests not started yet, in queue order. */
    val pendingQueue: Queue<DownloadRequest> = LinkedList()

    /** Every request of this run (done, running and pending); the progress text counts over it. */
    val queuedSongs = ArrayList<DownloadRequest>()

    /** The request being downloaded, or null between requests. */
    @Volatile
    var currentSong: DownloadRequest? = null

    @Volatile
    var downloading = false

    /** Made by the first download and reused by the next ones. */
    var songDownloader: FileDownloader? = null

    val progressListener: FileDownloader.ProgressListener by lazy { DownloadProgressListener(this) }

    val notificationHelper: DownloadNotificationHelper by lazy { DownloadNotificationHelper(this, this) }

    val wakeLock: Lazy<PowerManager.WakeLock> = lazy {
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SP:DownloadService").apply {
            setReferenceCounted(false)
        }
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var worker: Job? = null

    /** Requests whose songs are still being loaded before they reach the queue. */
    private var loading = 0

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        createChannel(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A foreground service started by startForegroundService must post its notice at once.
        startForeground(NOTIFICATION_ID, notificationHelper.builder.build())
        notificationHelper.updatesEnabled = true
        if (intent == null) {
            stopIfIdle()
            return START_NOT_STICKY
        }
        if (intent.action == ACTION_CANCEL) {
            stopAll()
            return START_NOT_STICKY
        }
        val songIds = intent.getLongArrayExtra(EXTRA_SONG_IDS)
        val item = itemOf(intent)
        loading++
        scope.launch {
            try {
                if (songIds != null) {
                    AddToQueueJob(songIds, this@SPDownloadService).run()
                } else if (item != null) {
                    val songs = item.create(applicationContext, null, false)
                    addSongsToQueue(folderName(item), songs)
                }
            } catch (e: Exception) {
                Logger2.logError(TAG, e)
            }
            loading--
            stopIfIdle()
        }
        return START_NOT_STICKY
    }

    /**
     * Queues the remote songs of [songs] (local ones need no download; songs already queued are
     * skipped) under the Music sub folder [relativePath], and starts the worker if it is idle.
     */
    fun addSongsToQueue(relativePath: String?, songs: ArrayList<Song>) {
        for (song in songs) {
            if (DownloadChecker.isLocal(song)) continue
            val request = DownloadRequest(song, relativePath, 0)
            if (queuedSongs.any { it.isSameAs(request) }) continue
            queuedSongs.add(request)
            pendingQueue.add(request)
        }
        if (pendingQueue.isEmpty()) return
        if (worker?.isActive == true) return
        worker = scope.launch {
            try {
                while (pendingQueue.isNotEmpty()) {
                    MaybeStartDownloaderJob(this@SPDownloadService).run()
                }
            } catch (e: Exception) {
                Logger2.logError(TAG, e)
            } finally {
                downloading = false
                currentSong = null
                if (wakeLock.isInitialized() && wakeLock.value.isHeld) {
                    wakeLock.value.release()
                }
            }
            // This worker is done: stopIfIdle must not count it as running.
            worker = null
            stopIfIdle()
        }
    }

    private fun stopIfIdle() {
        if (worker?.isActive == true || pendingQueue.isNotEmpty() || loading > 0) return
        queuedSongs.clear()
        notificationHelper.updatesEnabled = false
        stopForegroundCompat()
        stopSelf()
    }

    private fun stopAll() {
        pendingQueue.clear()
        worker?.cancel()
        worker = null
        downloading = false
        currentSong = null
        queuedSongs.clear()
        notificationHelper.updatesEnabled = false
        stopForegroundCompat()
        stopSelf()
    }

    @Suppress("DEPRECATION")
    private fun stopForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }
    }

    override fun onDestroy() {
        scope.cancel()
        if (wakeLock.isInitialized() && wakeLock.value.isHeld) {
            wakeLock.value.release()
        }
        super.onDestroy()
    }

    companion object {
        private const val TAG = "SPDownloadService"
        private const val NOTIFICATION_ID = 5
        private const val CHANNEL_ID = "com.garrilin.DownloadService"

        const val ACTION_CANCEL = "com.garrilin.source.service.download_service.cancel"
        const val EXTRA_SONG_IDS = "EXTRA_SONG_IDS"
        private const val EXTRA_ITEM = "EXTRA_ITEM"

        private fun createChannel(context: Context) {
            val manager = NotificationManagerCompat.from(context)
            if (manager.getNotificationChannel(CHANNEL_ID) != null) return
            manager.createNotificationChannel(
                NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                    .setName(context.getString(R.string.download_service_channel))
                    .build()
            )
        }

        @Suppress("DEPRECATION")
        private fun itemOf(intent: Intent): ItemLoader? =
            intent.getParcelableExtra<Parcelable>(EXTRA_ITEM) as? ItemLoader

        /** The Music sub folder the songs of [item] are saved in. */
        private fun folderName(item: ItemLoader): String? {
            val name = when (item) {
                is Album -> item.albumName
                is Artist -> item.getDisplayArtistName()
                is Genre -> item.name
                is Folder -> item.name
                is Playlist -> item.name
                else -> null
            }
            // Characters that no file system takes in a folder name
            return name?.replace(Regex("[\\\\/:*?\"<>|]"), "_")?.trim()?.ifEmpty { null }
        }

        private fun start(context: Context, intent: Intent) {
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * Queues the songs of the one item given. False (nothing queued) when the download is
         * refused, e.g. for a user without the pro version.
         */
        fun enqueueIfOnline(
            context: Context,
            album: Album? = null,
            artist: Artist? = null,
            genre: Genre? = null,
            folder: Folder? = null,
            playlist: Playlist? = null
        ): Boolean {
            val item: Parcelable = album ?: artist ?: genre ?: folder ?: playlist ?: return false
            if (!AppUtil.checkConnectivity(context)) return false
            val intent = Intent(context, SPDownloadService::class.java)
            intent.putExtra(EXTRA_ITEM, item)
            start(context, intent)
            return true
        }

        /** Queues the songs of [songIds]; false when the download is refused. */
        fun startDownload(context: Context, songIds: LongArray): Boolean {
            if (songIds.isEmpty()) return false
            if (!AppUtil.checkConnectivity(context)) return false
            val intent = Intent(context, SPDownloadService::class.java)
            intent.putExtra(EXTRA_SONG_IDS, songIds)
            start(context, intent)
            return true
        }

        /** Queues one song and tells the user so. */
        fun enqueueSong(context: Context, song: Song): Boolean {
            if (startDownload(context, longArrayOf(song.id))) {
                showMessage(context, 1, "Song")
                return true
            }
            return false
        }

        /** Tells the user that [count] items of [type] (Song, Album, ...) were queued. */
        fun showMessage(context: Context, count: Int, type: String) {
            Toast.makeText(
                context,
                context.getString(R.string.download_queued_message, count, type),
                Toast.LENGTH_SHORT
            ).show()
        }

        fun showQueuedMessage(context: Context, count: Int, type: String) = showMessage(context, count, type)
    }
}
