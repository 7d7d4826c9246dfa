/*
 * Runs the delayed action for a tapped track row. In swipe mode it calls MusicPlayer.removeSongAt;
 * otherwise it plays the adapter's tracks starting from that index.
 */
package app.adapter

import player.MusicPlayer

class PlayTrackRunnable(val adapter: TrackListAdapter2,
        val position: Int) : Runnable {

    override fun run() {
        if (position == -1) return

        if (adapter.swipeEnabled) {
            MusicPlayer.removeSongAt(position)
        } else {
            MusicPlayer.playQueue(adapter.tracks, position)
        }
    }
}
