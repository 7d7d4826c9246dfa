package app.ui.tasks

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.ui.nowplaying.NowPlayingFragment2
import com.garrilin.R
import com.garrilin.ui.screens.lyrics.LyricsActivity
import player.MusicPlayer

/**
 * Deferred action of the expanded player's lyrics button (see QueueClickListener): opens the
 * lyrics screen as the now-playing menu's lyrics item does.
 */
class PlaybackCommandTask(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        // Kind 1 needs a NowPlayingFragment2 target, or the cast throws ClassCastException; other
        // kinds do nothing.
        when (kind) {
            1 -> {
                val fragment = target as NowPlayingFragment2
                if (!fragment.isAdded) return
                // Lyrics are not opened while casting. A dialog explains this instead.
                if (MusicPlayer.isCasting()) {
                    AlertDialog.Builder(fragment.requireActivity())
                        .setMessage(R.string.unsupported_casting_msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                } else {
                    fragment.startActivity(Intent(fragment.requireContext(), LyricsActivity::class.java))
                }
            }
        }
    }
}
