package app.ui.tasks

import app.ui.nowplaying.NowPlayingFragment2
import app.util.AppUtil
import player.MusicPlayer

/**
 * Immutable runnable wrapping a target and a task identifier.
 */
class DispatchRunnable(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        // Kind 1 needs a NowPlayingFragment2 target, or the cast throws ClassCastException; other
        // kinds do nothing.
        when (kind) {
            1 -> {
                val fragment = target as NowPlayingFragment2
                val track = MusicPlayer.currentSong
                // Searches only while a track is playing and the fragment is still attached,
                // because requireContext throws once it is detached.
                if (track != null && fragment.isAdded) {
                    AppUtil.searchOnYoutube(fragment.requireContext(), track)
                }
            }
        }
    }

}
