/*
 * On each queue change, it makes sure the fragment's player controls are bound to the current
 * MusicPlayer.exoPlayer. It then posts a PairedDispatchTask with id 1 for the new queue through
 * the fragment's handler.
 */
package app.ui.nowplaying

import androidx.lifecycle.Observer
import app.callbacks.PairedDispatchTask
import app.model.Song
import player.MusicPlayer

class NowPlayingPlayerObserver(private val fragment: BaseNowPlayingFragment) : Observer<Any> {
    override fun onChanged(data: Any) {
        // This is an unchecked cast; a value that isn't an ArrayList throws ClassCastException.
        val queue = data as ArrayList<Song>
        // setPlayer runs only when no player is bound or a different one is.
        if (fragment.getViews()?.playerControls?.player != null) {
            if (fragment.getViews()?.playerControls?.player != MusicPlayer.exoPlayer)
                fragment.requireViews().playerControls.setPlayer(MusicPlayer.exoPlayer)
        } else {
            fragment.requireViews().playerControls.setPlayer(MusicPlayer.exoPlayer)
        }
        fragment.postDelayedOnHandler(PairedDispatchTask(1, fragment, queue))
    }
}
