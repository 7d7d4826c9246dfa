/*
 * Wraps a CastPlayer so that cast sessions control wake and Wi-Fi locks and a session media
 * loader. CastSessionListener enables the locks and calls loadMedia() when a session appears, and
 * disables them and calls resetMediaLoader() when it goes. CastPlayerListener feeds playback
 * changes into updateStayAwake() and currentIndex. The loader's ready flag and job field are the
 * shared state that decide whether a load or a reset starts. release() tears these down before
 * releasing the wrapped player, and SongPager trims long song lists to a window around the start
 * index.
 */
package app.cast

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import app.engagement.WakeLockHolder
import app.engagement.WifiLockHolder
import app.menu.dispatch.acquireWakeLock
import app.menu.dispatch.releaseWakeLock
import app.model.Song
import app.util.Logger2
import com.google.android.exoplayer2.ForwardingPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.gms.cast.framework.CastContext
import kotlinx.coroutines.launch

public class CastMediaPlayer private constructor(
    @JvmField public val player: CastPlayer,
    context: Context
) : ForwardingPlayer(player) {

    /**
     * The service is cast to a nullable PowerManager, which is why updateStayAwake() checks the
     * holder's wakeLock for null.
     */
    public val wakeLockAcquirer: WakeLockHolder = WakeLockHolder().apply {
        powerManager = context.applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager?
    }
    public val wifiLockAcquirer: WifiLockHolder = WifiLockHolder().apply {
        wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
    }
    @JvmField public val mainHandler: Handler = Handler(Looper.getMainLooper())
    public val currentSessionLoader: WebServer = WebServer(context)
    @JvmField public val listeners: ArrayList<SessionAvailabilityListener> = ArrayList()
    /**
     * -1 means no item; seekTo and setMediaItems set it at once.
     */
    public var currentIndex: Int = -1
    /**
     * Must stay above the init block: property initializers and init blocks run in source order,
     * and the init block registers this listener.
     */
    public val playerListener: CastPlayerListener = CastPlayerListener(this)

    public constructor(context: Context) : this(
        CastPlayer(CastContext.getSharedInstance(context), MediaItemConverter()),
        context
    )

    /**
     * Registered here and removed in release(), so a released player no longer gets events.
     */
    init {
        player.addListener(playerListener)
        player.setSessionAvailabilityListener(CastSessionListener(this))
    }


    /**
     * With a ready loader or a job already stored, the PostOnDone wrapper runs at once with false.
     * Otherwise the launched job is stored in loader.job. When it completes, a failure or
     * cancellation resets the loader and passes true, and success passes false.
     */
    public fun loadMedia(callback: () -> Unit) {
        val mediaLoader = PostOnDone(this, callback)
        val loader = currentSessionLoader

        if (loader.ready || loader.job != null) {
            mediaLoader(false)
            return
        }

        loader.scope.launch {
            loader.loadSessionMedia()
        }.also { loader.job = it }.invokeOnCompletion { cause ->
            if (cause != null) loader.reset()
            mediaLoader(cause != null)
        }
    }

    /**
     * Returns when the loader is neither ready nor holding a job. Otherwise it cancels the current
     * job, stores a resetActions() job in its place and calls reset() however that job ends.
     */
    public fun resetMediaLoader() {
        val loader = currentSessionLoader
        if (!loader.ready && loader.job == null) return

        loader.job?.cancel()
        loader.scope.launch {
            loader.resetActions()
        }.also { loader.job = it }.invokeOnCompletion { loader.reset() }
    }

    public fun updateStayAwake() {
        val stateStayAwake = shouldStayAwake()
        Logger2.debug(TAG, "Wakelock, stayAwake = $stateStayAwake")
        wakeLockAcquirer.stayAwake = stateStayAwake
        val wakeLock = wakeLockAcquirer.wakeLock
        if (wakeLock != null) {
            // The wake lock is held only while the holder is enabled and playback should stay
            // awake; the Wi-Fi holder gets the same flag and decides for itself in updateLock().
            if (wakeLockAcquirer.lockEnabled && stateStayAwake) {
                wakeLock.acquireWakeLock()
            } else {
                wakeLock.releaseWakeLock()
            }
        }
        wifiLockAcquirer.stayAwake = stateStayAwake
        wifiLockAcquirer.updateLock()
    }

    // Locks may be released while the cast player is idle, ended, or ready and not set to play.
    private fun shouldStayAwake(): Boolean {
        val castPlayer = player
        val state = castPlayer.playbackState
        val canSleep = state == Player.STATE_IDLE || state == Player.STATE_ENDED ||
            (state == Player.STATE_READY && !castPlayer.playWhenReady)
        return !canSleep
    }

    override fun getPreviousMediaItemIndex(): Int {
        val prevIndex = player.previousMediaItemIndex
        Logger2.debug(TAG, "getPreviousMediaItemIndex = $prevIndex")
        return prevIndex
    }

    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        player.seekTo(mediaItemIndex, positionMs)
        currentIndex = mediaItemIndex
    }

    override fun setMediaItems(items: MutableList<MediaItem>, startIndex: Int, startPositionMs: Long) {
        loadMedia(
            DeferredInvoke(this, items, startIndex, startPositionMs)
        )
        // Set right away, before the load started by loadMedia() has finished.
        currentIndex = startIndex
    }

    override fun clearMediaItems() {
        currentIndex = -1
        player.clearMediaItems()
    }

    override fun getNextMediaItemIndex(): Int {
        val nextIndex = player.nextMediaItemIndex
        Logger2.debug(TAG, "getNextMediaItemIndex = $nextIndex")
        return nextIndex
    }

    override fun release()  {
        wakeLockAcquirer.updateEnabled(false)
        wifiLockAcquirer.updateEnabled(false)
        resetMediaLoader()
        player.removeListener(playerListener)
        currentIndex = -1
        super.release()
    }

    private companion object {
        const val MAX_CHUNK_SIZE: Int = 20
        const val TAG: String = "SPCastPlayer"
    }

    public object SongPager {
        // Keeps at most MAX_CHUNK_SIZE songs, starting up to five songs before the start index.
        fun pageSongs(
            songs: ArrayList<Song>,
            startIndex: Int
        ): Pair<Int, ArrayList<Song>> {
            if (songs.size <= MAX_CHUNK_SIZE) return Pair(startIndex, songs)

            var newStartIndex = startIndex
            var chunkStart = 0

            // Example: 50 songs with startIndex 12 give chunkStart 7 and index 5, returning songs
            // 7 to 26; startIndex 3 keeps the window at 0 and the index at 3.
            if (startIndex > 5) {
                chunkStart = startIndex - 5
                newStartIndex = 5
            }

            if (chunkStart !in songs.indices) chunkStart = 0

            val endOf = chunkStart + MAX_CHUNK_SIZE
            // A window running past the end is cut at songs.size: 30 songs with startIndex 25 give
            // chunkStart 20 and return only the last 10.
            val chunkEnd = if (endOf !in songs.indices || chunkStart > endOf) songs.size else chunkStart + MAX_CHUNK_SIZE

            return Pair(
                newStartIndex,
                ArrayList(songs.subList(chunkStart, chunkEnd))
            )
        }
    }
}
