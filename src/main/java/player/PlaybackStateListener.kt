package player

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

/**
 * A player listener that reports one coarse "state changed" event (the current item or the
 * playback state moved) through [onStateChanged2]; screens use it to refresh what they highlight.
 */
interface PlaybackStateListener : Player.Listener {

    /** Called whenever the current item, the timeline or the playback state changes. */
    fun onStateChanged2() {}

    fun refreshState() {
        onStateChanged2()
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        refreshState()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        refreshState()
    }
}
