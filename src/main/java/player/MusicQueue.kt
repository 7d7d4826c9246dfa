/*
 * Keeps the play queue in step with the player and saves repeat mode, window index and playback
 * position to preferences from the listener callbacks. Timeline and shuffle changes go through
 * notifyQueueChanged, which runs one job at a time on the player scope. That job may first rebuild
 * indexes from the timeline off the main thread, then calls postCurrentQueue to publish
 * postedQueue, a copy of it or a shuffled copy to queueLiveData. updateMatchingItem puts a
 * refreshed song into postedQueue and posts it again, and seekToWindowIndex maps a window to a
 * queue position before playing it.
 */
package player

import androidx.lifecycle.MutableLiveData
import app.model.Song
import app.repository.SongRepository
import app.util.Logger2
import app.util.SettingsStore
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MusicQueue(val player: MusicPlayer) : PlaybackStateListener {

    /**
     * Holds the job from the latest notifyQueueChanged call, which the next call cancels, so only
     * the newest post runs.
     */
    var notifyJob: Job? = null

    val queue = ArrayList<Song>()
    /**
     * Starts as the same list object as queue, so a change made through either name shows in both
     * until this is reassigned.
     */
    var postedQueue: ArrayList<Song> = queue

    /**
     * This live data is only for showing queue data. This can be changed while doing media
     * play and shuffle operations.
     **/
    val queueLiveData = MutableLiveData<ArrayList<Song>>()

    /**
     * Stores the order of windows when shuffle mode was enabled
     */
    var shuffleIndices = IntArray(0)
    var originalIndices = IntArray(0)
    var shouldNotifyQueue = true

    init {
        queue.clear()
    }

    fun saveLastPlayedPosition(position: Long) {
        SettingsStore.preferences?.edit()?.putLong("last_played_song_position", position)?.apply()
    }

    suspend fun postCurrentQueue() {
        Logger2.debug("MusicQueue", "shouldNotifyQueue = $shouldNotifyQueue")

        if (!shouldNotifyQueue) {
            return
        }

        // Without a posted value an empty list is used for the comparison
        if (MusicPlayer.isCasting() && postedQueue == queueLiveData.value ?: ArrayList<Song>()) {
            Logger2.debug("MusicQueue", "Current queue is already posted")
            return
        }

        val timeline = MusicPlayer.exoPlayer?.currentTimeline ?: Timeline.EMPTY
        val shuffleModeEnabled = MusicPlayer.isShuffleEnabled()
        // In shuffle mode the list is built from the timeline and postedQueue on the IO
        // dispatcher. Otherwise a copy is posted, so later edits to postedQueue do not change the
        // published list.
        val newQueue: ArrayList<Song> = when {
            // An empty timeline posts a new empty list; the queue itself is left as it is.
            timeline.isEmpty -> ArrayList()
            shuffleModeEnabled -> withContext(Dispatchers.IO) { createShuffledQueue(timeline, postedQueue) }
            else -> ArrayList(postedQueue)
        }

        queueLiveData.value = newQueue
    }

    /************************* START: PLAYBACK-STATE-LISTENER MODULE **************************/

    override fun onRepeatModeChanged(repeatMode: Int) {
        SettingsStore.preferences?.edit()?.putInt("player_repeat_mode", repeatMode)?.apply()
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        notifyQueueChanged(null)
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        super.onPositionDiscontinuity(oldPosition, newPosition, reason)
        // When there is no player instance, C.TIME_UNSET is saved as the position.
        saveLastPlayedPosition(MusicPlayer.exoPlayer?.currentPosition ?: C.TIME_UNSET)
    }

    suspend fun updateMatchingItem(fileId: String, sourceId: String): Boolean {
        if (postedQueue.isEmpty()) {
            return false
        }
        var changed = false
        // The current song is checked first, so a match uses its window index without a scan. A
        // current song that doesn't match, or no current song, falls back to a search of
        // postedQueue on the IO dispatcher.
        val index = MusicPlayer.currentSong?.let {
            if (it.matchFile(fileId, sourceId)) MusicPlayer.currentWindowIndex
            else withContext(Dispatchers.IO) { findQueuePosition(fileId, sourceId) }
        } ?: withContext(Dispatchers.IO) { findQueuePosition(fileId, sourceId) }

        if (index in postedQueue.indices) {
            val song = SongRepository.findByFileAndSource(fileId, sourceId)
            // The entry is replaced only if the repository still has the song and it is the same
            // file as the one at that index, so a stale index leaves the queue as it is.
            if (song != null && postedQueue.getOrNull(index)?.isSameFile(song) == true) {
                postedQueue[index] = song
                changed = true
            }
        }

        if (changed) {
            postCurrentQueue()
        }
        return changed
    }

    /** Index in the posted queue of the song with this file and source, or -1. */
    private fun findQueuePosition(fileId: String, sourceId: String): Int =
        postedQueue.indexOfFirst { it.matchFile(fileId, sourceId) }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        refreshState()
        when {
            // A playlist change rebuilds the queue indexes from the new timeline. While casting,
            // other timeline changes only post the queue again without a rebuild.
            reason == Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED -> notifyQueueChanged(timeline)
            MusicPlayer.isCasting() -> notifyQueueChanged(null)
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        saveLastPlayedPosition(MusicPlayer.exoPlayer?.currentPosition ?: C.TIME_UNSET)
    }

    override fun onStateChanged2() {
        val windowIndex = MusicPlayer.currentWindowIndex
        SettingsStore.preferences?.edit()?.putInt("last_played_song_window_index", windowIndex)?.apply()
        saveLastPlayedPosition(0L)
    }

    fun isQueueSettled() =
        !MusicPlayer.isShuffleEnabled() && postedQueue.isNotEmpty() && !MusicPlayer.isCasting()

    fun isQueueUnsettled() = !isQueueSettled()

    fun notifyQueueChanged(timeline: Timeline?) {
        notifyJob?.cancel()
        notifyJob = MusicPlayer.scope.launch {
            // Indexes are rebuilt only when a timeline is passed; callers that pass null, such as
            // the shuffle and casting paths, only post the queue again.
            timeline?.let {
                withContext(Dispatchers.IO) {
                    createQueueIndexes(it, this@MusicQueue)
                }
            }
            postCurrentQueue()
        }
    }

    /************************* END: PLAYBACK-STATE-LISTENER MODULE **************************/

    fun seekToWindowIndex(windowIndex: Int) {
        // With shuffle on, the window is looked up in shuffleIndices: for example, [2, 0, 1] with
        // window 0 gives queue position 2. An index outside the array gives -1, and nothing is
        // played.
        var indexInQueue: Int = if (MusicPlayer.isShuffleEnabled()) {
            if (windowIndex >= 0 && windowIndex < shuffleIndices.size) {
                shuffleIndices[windowIndex]
            } else {
                -1
            }
        } else {
            windowIndex
        }
        Logger2.debug("MusicQueue", "windowIndex = $windowIndex, indexInQueue = $indexInQueue")

        if (indexInQueue != -1) {
            MusicPlayer.playSongAt(indexInQueue)
        }
    }
}
