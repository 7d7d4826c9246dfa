/*
 * Passes cast player events to CastMediaPlayer. Item transitions and state changes call
 * refreshState(), and state or play-when-ready changes re-evaluate the wake and Wi-Fi locks.
 */
package app.cast

import com.google.android.exoplayer2.MediaItem
import player.PlaybackStateListener

class CastPlayerListener(p: CastMediaPlayer) : PlaybackStateListener {
    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
        refreshState()
        val v = player.player.currentMediaItemIndex
        // Index 0 is not copied, so currentIndex keeps its previous value in that case.
        if (v > 0) {
            player.currentIndex = v
        }
    }

    override fun onPlaybackStateChanged(state: Int) {
        refreshState()
        player.updateStayAwake()
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        player.updateStayAwake()
    }

    val player: CastMediaPlayer;

    init {
        player = p
    }
}
