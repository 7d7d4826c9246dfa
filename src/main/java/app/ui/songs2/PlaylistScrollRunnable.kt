package app.ui.songs2

import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.songs.AdListFragment
import player.MusicPlayer

/**
 * Scrolls the queue list so the current song sits at the top, [offset] pixels below the list's
 * top edge. Posted to the list so it runs after layout; a list without a linear (or grid) layout
 * manager, or a fragment whose view is gone, is left alone.
 */
class PlaylistScrollRunnable(private val fragment: AdListFragment, private val offset: Int) : Runnable {
    override fun run() {
        val layoutManager = fragment.recyclerView?.layoutManager as? LinearLayoutManager ?: return
        layoutManager.scrollToPositionWithOffset(MusicPlayer.getCurrentSongIndex(), offset)
    }
}
