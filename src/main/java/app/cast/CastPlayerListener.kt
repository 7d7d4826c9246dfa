package app.cast

import O0.y0_2
import player.PlaybackStateListener

class CastPlayerListener(p: CastMediaPlayer) : PlaybackStateListener() {
    override fun Q(mediaItem: y0_2?, reason: Int) {
        refreshState()
        val v = player.player.y0()
        // Values of 0 or below leave currentIndex unchanged.
        if (v > 0) {
            player.currentIndex = v
        }
    }

    /**
     * A state change can change shouldStayAwake(), so the locks are re-evaluated.
     */
    override fun F(state: Int) {
        refreshState()
        player.updateStayAwake()
    }

    /**
     * A change to playWhenReady can change the lock decision as well.
     */
    override fun T(reason: Int, playWhenReady: Boolean) {
        player.updateStayAwake()
    }

    val player: CastMediaPlayer;

    init {
        player = p
    }
}
