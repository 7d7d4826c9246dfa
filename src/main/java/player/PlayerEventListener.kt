package player

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

/**
 * A player listener that adds [onTrackPlayed]: called once for each item the player starts
 * playing (again after a repeat of the same item). Subclasses call [onPlayerUpdated] from the
 * events they override; playing-state changes call it here.
 */
abstract class PlayerEventListener : Player.Listener {

    private var countedItem: MediaItem? = null

    open fun onTrackPlayed() {}

    /**
     * Reports the current item as played the first time the player is seen playing it.
     */
    fun onPlayerUpdated() {
        val player = MusicPlayer.exoPlayer ?: return
        val item = player.currentMediaItem ?: return
        if (player.isPlaying && item !== countedItem) {
            countedItem = item
            onTrackPlayed()
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        onPlayerUpdated()
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        // A new item, or the same one repeated, counts again once it plays.
        countedItem = null
    }
}
