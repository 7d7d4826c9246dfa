package player

import app.audio.EqualizerSettings
import app.cast.CastMediaPlayer
import app.model.ItemLoader
import app.model.Song
import app.repository.QueueRepository
import app.util.Logger2
import app.util.SettingsStore
import android.content.Context
import android.os.Bundle
import android.os.Handler
import com.garrilin.player.MediaIdPlayCoroutine
import com.garrilin.player.QueuePositionCoroutine
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.IllegalSeekPositionException
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MusicPlayer {

    private const val TAG = "MusicPlayer"

    /* player constants */
    private const val TIME_UNSET = C.TIME_UNSET
    private const val STATE_IDLE = Player.STATE_IDLE
    private const val STATE_ENDED = Player.STATE_ENDED

    @JvmField
    var handler: Handler? = null
    lateinit var supervisorJob: CompletableJob
    /**
     * Each call makes a fresh scope on the main thread tied to supervisorJob. supervisorJob must
     * be assigned before any queue operation, or this throws.
     */
    private fun getCoroutineScope() = CoroutineScope(Dispatchers.Main + supervisorJob)

    val scope: CoroutineScope
        get() = getCoroutineScope()

    @JvmField
    var sleepTimer: Timer? = null

    @JvmField
    var queueSaveJob: Job? = null
    @JvmField
    var castQueueSaveJob: Job? = null

    /** The running embedded-metadata save or queue-item reload; one at a time. */
    var metadataJob: Job? = null

    /** The running queue restore or search preparation. */
    var prepareJob: Job? = null

    /** While set, plays are not recorded in the play history. */
    var historyPaused = false

    /* ------------------------------ Players start ----------------------------- */

    /** The player in use: [localPlayer], or [castPlayer] while casting. */
    @JvmField
    var exoPlayer: Player? = null

    var localPlayer: ExoPlayer? = null

    var castPlayer: CastMediaPlayer? = null

    /* ------------------------------- Players end ------------------------------ */

    /* ----------------------------- Playback fields ---------------------------- */

    @JvmStatic
    val queue = MusicQueue(this)

    val playbackStats = EqualizerSettings().apply { bandLevels = IntArray(6) }

    val audioVisualizer = AudioVisualizer()

    @JvmField
    var isPrepared = false

    /* ------------------------------ Player ops start ------------------------------ */

    @JvmStatic
    fun addListener(listener: Player.Listener) {
        localPlayer?.addListener(listener)
        castPlayer?.addListener(listener)
    }

    @JvmStatic
    fun removeListener(listener: Player.Listener) {
        localPlayer?.removeListener(listener)
        castPlayer?.removeListener(listener)
    }

    fun setPlayerAndQueue(newPlayer: Player, index: Int, songs: ArrayList<Song>, saveQueue: Boolean) = if (exoPlayer == newPlayer) {
        /* new player is already the current one. -> nothing to do */
    } else {
        var currentPosition = TIME_UNSET
        var currentIndex = index
        var currentPlayWhenReady = false

        // Queue notifications stay off while the old player is stopped and its queue emptied, and
        // they are turned back on before the new player starts.
        queue.shouldNotifyQueue = false
        exoPlayer?.also { oldPlayer ->
            if (oldPlayer.playbackState != STATE_ENDED) {
                currentPosition = oldPlayer.currentPosition
                currentPlayWhenReady = oldPlayer.playWhenReady
                currentIndex = oldPlayer.currentMediaItemIndex
                // The position is kept only when the requested song is the one already playing.
                // Any other index restarts from TIME_UNSET.
                if (currentIndex == index) {
                    // Same song: keep its current position.
                } else {
                    // Another song: start it from its default position.
                    currentIndex = index
                    currentPosition = TIME_UNSET
                }
            }

            // postedQueue now aliases queue.queue, so it is the same list object, not a copy.
            queue.queue.clear()
            queue.postedQueue = queue.queue

            oldPlayer.stop()
            oldPlayer.clearMediaItems()
        }

        exoPlayer = newPlayer
        queue.shouldNotifyQueue = true

        play(saveQueue, currentIndex, currentPosition, currentPlayWhenReady, songs)
    }

    @JvmStatic
    fun setPlaybackSpeed(speed: Float) {
        exoPlayer?.playbackParameters = PlaybackParameters(speed, 1F)
        val skipSilence = SettingsStore.preferences?.getBoolean("skip_silences_in_the_audio", false) ?: false
        /* apply the skip silence setting to the local player */
        localPlayer?.let { player ->
            // Skip-silence is pushed to the player only when it differs from the stored setting.
            if (player.skipSilenceEnabled != skipSilence) {
                player.skipSilenceEnabled = skipSilence
            }
        }

        // The speed is persisted even when no player exists.
        val editor = SettingsStore.preferences?.edit()
        editor?.putFloat("player_playback_speed", speed)
        editor?.apply()
    }

    /* ------------------------------ Player ops end ------------------------------ */

    /* ------------------------------- Queue ops start ------------------------------ */

    fun play(context: Context?, songsProvider: ItemLoader, shuffle: Boolean) {
        // Only one queue-building job runs at a time, so a newer play request cancels the one
        // still loading songs.
        queueSaveJob?.cancel()
        queueSaveJob = getCoroutineScope().launch {
            if (context == null) {
                return@launch
            }

            val songs = withContext(Dispatchers.IO) {
                songsProvider.create(context, null, false).also {
                    if (shuffle) {
                        Collections.shuffle(it)
                    }
                }
            }
            playQueue(songs, 0)
        }
    }

    fun play(saveQueue: Boolean, index: Int, startPositionMs: Long, playWhenReady: Boolean, songs: ArrayList<Song>) {
        queueSaveJob?.cancel()
        queueSaveJob = getCoroutineScope().launch {
            prepareAndPlay(saveQueue, index, startPositionMs, playWhenReady, songs)
        }
    }

    suspend fun prepareAndPlay(saveQueue: Boolean, index: Int, startPositionMs: Long, playWhenReady: Boolean, songs: ArrayList<Song>) {
        pause()

        val preparedQueue: ArrayList<Song> = loadShuffledQueue(songs, index, startPositionMs)

        /* do the actual play */
        exoPlayer?.playWhenReady = playWhenReady

        // The persisted queue is only rewritten when saveQueue is set. Calls with
        // saveQueue false, such as playSongAt rebuilding the player or prepare while casting,
        // leave the saved queue as it was.
        if (!saveQueue) {
            return
        }

        /* Update the persisted queue. */
        QueueRepository.save(preparedQueue)
    }

    private suspend fun loadShuffledQueue(songs: ArrayList<Song>, index: Int, startPositionMs: Long): ArrayList<Song> {
        /* turn shuffling off unless it should be remembered */
        if (isShuffleEnabled() && SettingsStore.preferences?.getBoolean("remember_shuffle_mode", false) != true) {
            queue.shouldNotifyQueue = false
            exoPlayer?.shuffleModeEnabled = false
            queue.shouldNotifyQueue = true
        }

        val reorderedQueue = ArrayList(songs)
        var startIndex = index
        var startPositionMs = startPositionMs
        // An index past the end falls back to the last song from its default position. For
        // example, 5 songs with index 7 give startIndex 4.
        if (startIndex >= reorderedQueue.size) {
            startIndex = reorderedQueue.size - 1
            startPositionMs = TIME_UNSET
        }

        val actualQueue: ArrayList<Song>
        val indexFixedForCastMediaQueue: Int
        // Queues over 20 songs are paged while casting. The returned index is relative to the
        // returned page, not to songs.
        if (isCasting() && reorderedQueue.size > 20) {
            val pageSongsResult = CastMediaPlayer.SongPager.pageSongs(reorderedQueue, startIndex)
            indexFixedForCastMediaQueue = pageSongsResult.first
            actualQueue = pageSongsResult.second
        } else {
            actualQueue = reorderedQueue
            indexFixedForCastMediaQueue = startIndex
        }

        /* convert songs to mediaItems and prepare the player */
        val mediaItems = withContext(Dispatchers.IO) {
            actualQueue.mapTo(ArrayList()) { it.mediaItem }
        }

        // postedQueue must hold the same list the player gets, because later index operations
        // assume both line up.
        queue.postedQueue = actualQueue

        try {
            exoPlayer?.setMediaItems(mediaItems, indexFixedForCastMediaQueue, startPositionMs)
        } catch (e: IllegalSeekPositionException) {
            exoPlayer?.setMediaItems(mediaItems)
        }

        exoPlayer?.prepare()

        return actualQueue
    }

    @JvmStatic
    fun playQueue(songs: ArrayList<Song>, index: Int) {
        // Queues count as the same only if they have equal length and every pair passes
        // isSameFile. In that case the existing items are reused and the player just seeks.
        val isSameQueue = queue.postedQueue.isNotEmpty()
                && queue.postedQueue.size == songs.size
                && queue.postedQueue.zip(songs).all { (a, b) -> a.isSameFile(b) }

        if (isSameQueue) {
            playSongAt(index)
        } else {
            play(true, index, 0, true, songs)
        }
    }

    @JvmStatic
    fun togglePlayPause() {
        // A player that is playing pauses. Otherwise an ended queue restarts the current item
        // from its default position, and an idle player is prepared first.
        if (getPlayWhenReady() && getPlaybackState() != STATE_ENDED && getPlaybackState() != STATE_IDLE) {
            pause()
            return
        }
        if (getPlaybackState() == STATE_ENDED) {
            seekTo(currentWindowIndex, TIME_UNSET)
        } else if (getPlaybackState() == STATE_IDLE) {
            prepare()
        }

        if (!getPlayWhenReady()) {
            exoPlayer?.play()
        }
    }

    @JvmStatic
    fun seekToPrevious() {
        val player = exoPlayer ?: return
        val timeline = player.currentTimeline
        if (timeline.isEmpty || player.isPlayingAd) {
            return
        }
        val currentIndex = player.currentMediaItemIndex
        val window = Timeline.Window()
        timeline.getWindow(currentIndex, window)
        val previousIndex = player.previousMediaItemIndex
        /* go to the previous song within the first 8 seconds, otherwise restart the current one */
        if (previousIndex != -1 && (player.currentPosition <= 8000L || window.isDynamic && !window.isSeekable)) {
            seekTo(previousIndex, TIME_UNSET)
            return
        }
        seekTo(currentIndex, 0L)
    }

    @JvmStatic
    fun skipToNext() {
        exoPlayer?.seekToNext()
    }

    /** The current song's file is gone (404 or not found): it leaves the queue. */
    fun skipMissingTrack() {
        removeCurrentSong()
    }

    /** The current song failed to load: move on to the next one, or drop it if it is the last. */
    fun skipFailedTrack() {
        val player = exoPlayer ?: return
        if (player.hasNextMediaItem()) {
            player.seekToNextMediaItem()
        } else {
            removeCurrentSong()
        }
    }

    @JvmStatic
    fun playSongAt(index: Int) {
        val currentMediaItemCount = exoPlayer?.currentTimeline?.windowCount ?: 0
        // A mismatch means the player's items are out of step with postedQueue, so the player is
        // rebuilt from postedQueue instead of seeking.
        if (currentMediaItemCount != queue.postedQueue.size) {
            play(false, index, TIME_UNSET, true, queue.postedQueue)
        } else {
            seekTo(index, 0)
            if (getPlaybackState() == STATE_IDLE) {
                Logger2.debug(TAG, "playbackState = STATE_IDLE, calling prepare()")
                prepare()
            }
            if (!getPlayWhenReady()) {
                exoPlayer?.play()
            }
        }
    }

    @JvmStatic
    fun moveSong(from: Int, to: Int) {
        if (!queue.isQueueSettled() || !isValidIndex(from) || !isValidIndex(to)) {
            return
        }

        // The list and the player are moved with the same from/to so their indices stay aligned.
        queue.postedQueue.add(to, queue.postedQueue.removeAt(from))
        exoPlayer?.moveMediaItem(from, to)

        saveQueue(queue.postedQueue)
    }

    fun prepare() {
        if (isCasting()) {
            /* Casting */
            if (queue.postedQueue.isNotEmpty()) {
                play(false,
                    currentWindowIndex,
                    exoPlayer?.currentPosition ?: TIME_UNSET,
                    getPlayWhenReady(),
                    queue.postedQueue)
            } else {
                Logger2.debug(TAG, "Ignoring prepare")
            }
        } else {
            /* Local */
            exoPlayer?.prepare()
        }
    }

    @JvmStatic
    fun pause() {
        exoPlayer?.pause()
    }

    @JvmStatic
    fun seekTo(index: Int, position: Long) {
        try {
            exoPlayer?.seekTo(index, position)

            val edit = SettingsStore.preferences?.edit()
            edit?.putInt("last_played_song_window_index", index)
            edit?.apply()

            queue.saveLastPlayedPosition(0)
            queue.saveLastPlayedPosition(position)
        } catch (e: Exception) {
            Logger2.errorWithCause(TAG, "Seek Failed: index = $index, position = $position", e)
        }
    }

    fun isValidIndex(index: Int): Boolean {
        // An index must be valid for both the player's item count and postedQueue. A mismatch in
        // size rejects the larger indices.
        return index >= 0 && index < (exoPlayer?.mediaItemCount ?: 0) && index < queue.postedQueue.size
    }

    @JvmStatic
    fun addToQueueAfterCurrent(context: Context?, provider: ItemLoader) {
        // Without a player the index is -1, which fails isValidIndex, so the songs are appended at
        // the end.
        val index = exoPlayer?.let {
            if (it.currentMediaItemIndex + 1 < it.mediaItemCount) it.currentMediaItemIndex + 1 else -1
        } ?: -1
        addToQueue(context, provider, index)
    }

    @JvmStatic
    fun addToQueue(context: Context?, provider: ItemLoader, index: Int?) {
        queueSaveJob?.cancel()
        queueSaveJob = getCoroutineScope().launch {
            if (context == null) {
                return@launch
            }

            val songs = withContext(Dispatchers.IO) {
                provider.create(context, null, false)
            }
            addSongsToQueue(index, songs)
        }
    }

    /**
     * An empty batch is ignored. An empty queue starts playing the batch from 0. While the queue
     * is unsettled, the batch is dropped.
     */
    @JvmStatic
    fun addSongsToQueue(position: Int?, songs: ArrayList<Song>) {
        val index = position
        if (songs.isEmpty()) {
            return
        } else if (queue.postedQueue.isEmpty()) {
            playQueue(songs, 0)
            return
        }
        if (!queue.isQueueSettled()) {
            return
        }

        if (index == null || !isValidIndex(index)) {
            queue.postedQueue.addAll(songs)
            exoPlayer?.addMediaItems(songs.map { it.mediaItem })
        } else {
            queue.postedQueue.addAll(index, songs)
            exoPlayer?.addMediaItems(index, songs.map { it.mediaItem })
        }

        saveQueue(queue.postedQueue)
    }

    @JvmStatic
    fun clearQueue() {
        pause()

        /* clear the queue list */
        queue.queue.clear()
        queue.postedQueue = queue.queue
        exoPlayer?.stop()
        exoPlayer?.clearMediaItems()

        saveQueue(null)
    }

    fun removeCurrentSong() {
        val windowIndexToRemove = currentWindowIndex

        if (!isValidIndex(windowIndexToRemove)) {
            return
        }
        val deletedSong = queue.postedQueue.removeAt(windowIndexToRemove)
        val queueItemId = deletedSong.id

        exoPlayer?.removeMediaItem(windowIndexToRemove)

        deleteFromSavedQueue(queueItemId.toString())
    }

    @JvmStatic
    fun removeSongAt(index: Int) {
        val windowIndexToRemove = index
        if (!queue.isQueueSettled() || !isValidIndex(windowIndexToRemove)) {
            return
        }
        val deletedSong = queue.postedQueue.removeAt(windowIndexToRemove)
        val queueItemId = deletedSong.id

        exoPlayer?.removeMediaItem(windowIndexToRemove)

        deleteFromSavedQueue(queueItemId.toString())
    }

    /* ------------------------------- Queue ops end ------------------------------ */

    /* ----------------------------- room access start ---------------------------- */

    fun saveQueue(songs: ArrayList<Song>?) {
        // A save waits for any job in queueSaveJob that is still running, whether that job is a
        // load, add, save or delete, and runs after it. The running job is left alone. Replacing
        // queueSaveJob here also means the next play call cancels this save.
        val previousJob = queueSaveJob
        queueSaveJob = getCoroutineScope().launch {
            previousJob?.join()
            QueueRepository.save(songs)
        }
    }

    private fun deleteFromSavedQueue(id: String) {
        val previousJob = queueSaveJob
        queueSaveJob = getCoroutineScope().launch {
            previousJob?.join()
            withContext(Dispatchers.IO) {
                QueueRepository.delete(id)
            }
        }
    }

    /* ----------------------------- room access end ---------------------------- */

    /* get commands */
    @JvmStatic
    fun getAudioSessionId(): Int {
        // Returns 0 when there is no local player.
        return localPlayer?.audioSessionId ?: 0
    }

    @JvmStatic
    fun getPlaybackState(): Int =
        exoPlayer?.playbackState ?: STATE_IDLE

    @JvmStatic
    fun getPlayWhenReady(): Boolean =
        exoPlayer?.playWhenReady ?: false

    @JvmStatic
    fun isPlaying(): Boolean =
        exoPlayer?.isPlaying ?: false

    @JvmStatic
    val currentWindowIndex: Int get() {
        return if (isCasting()) {
            val castPlayer = castPlayer ?: return -1
            val exoPlayerWindowIndex = castPlayer.player.currentMediaItemIndex

            val castWindowIndex = castPlayer.currentIndex

            when {
                // When the cast player reports an index and the player is at -1 or 0, the cast
                // index wins. For example, cast index 7 and player index 0 give 7.
                castWindowIndex != -1 && (exoPlayerWindowIndex == -1 || exoPlayerWindowIndex == 0) -> {
                    /* for resuming a cast-queue */
                    castWindowIndex
                }
                else -> {
                    exoPlayerWindowIndex
                }
            }
        } else {
            exoPlayer?.currentMediaItemIndex ?: -1
        }
    }

    @JvmStatic
    fun getCurrentSongIndex(): Int {
        return if (isShuffleEnabled()) {
            /* return the original index, not the shuffled one */
            val localIndex = currentWindowIndex

            // originalIndices maps the shuffled window index back to the unshuffled one. An index
            // outside it gives -1.
            return when (localIndex >= 0 && localIndex < queue.originalIndices.size) {
                true -> queue.originalIndices[localIndex]
                else -> -1
            }
        } else {
            currentWindowIndex
        }
    }

    /**
     * Returns null when the index is -1 or past the end of postedQueue.
     */
    @JvmStatic
    val currentSong: Song? get() = queue.postedQueue.getOrNull(currentWindowIndex)

    @JvmStatic
    fun isShuffleEnabled(): Boolean =
        exoPlayer?.shuffleModeEnabled ?: false

    @JvmStatic
    fun isCasting(): Boolean =
        castPlayer != null && exoPlayer == castPlayer

    /* ------------------------ Sleep timer methods start ----------------------- */

    @JvmStatic
    fun startSleepTimer(sleepTimerDuration: Long) {
        // Cancel the previous timer if it is already running
        sleepTimer?.cancel()
        sleepTimer = null

        // Create a new object for sleepTimer and schedule it
        sleepTimer = Timer().apply {
            schedule(
                object : TimerTask() {
                    override fun run() {
                        handler?.post(ServiceInitTask())
                    }
                },
                sleepTimerDuration
            )
        }
    }

    /* ------------------------- Sleep timer methods end ------------------------ */

    /* ------------------------------ Service jobs ------------------------------ */

    /** Reloads the queue entry of an edited song and posts [callback] when it changed. */
    suspend fun updateMetadata(fileId: String, sourceId: String, callback: Runnable) =
        reloadQueueSong(fileId, sourceId, callback)

    /** Saves the tags that the player read from a song's file. */
    suspend fun saveEmbeddedMetadata(song: Song, metadata: MediaMetadata, context: Context) =
        saveMetadata(song, metadata, context)

    /** Records that [song] was played: play date and play count. */
    suspend fun recordPlayback(song: Song) = QueuePositionCoroutine(song)()

    /** Restores the saved queue at the last played song. */
    suspend fun restoreQueue(context: Context, playWhenReady: Boolean) =
        reloadSavedQueue(context, playWhenReady)

    suspend fun playFromMediaId(mediaId: String) = MediaIdPlayCoroutine(mediaId)()

    suspend fun playFromSearch(context: Context, query: String, extras: Bundle, playWhenReady: Boolean) =
        prepareFromSearch(context, query, extras, playWhenReady)
}
