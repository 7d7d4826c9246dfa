package app.ui.tasks

import app.ui.nowplaying.NowPlayingFragment2

/**
 * Deferred action of the expanded player's timer button (see PlayerActionClickListener).
 */
class PlaybackActionTask(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        // Kind 1 needs a NowPlayingFragment2 target, or the cast throws ClassCastException; other
        // kinds do nothing.
        when (kind) {
            1 -> {
                val fragment = target as NowPlayingFragment2
                if (fragment.isAdded) {
                    fragment.startSleepTimer()
                }
            }
        }
    }
}
