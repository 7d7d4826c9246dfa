/*
 * Puts each loaded list into the adapter and redraws every row with notifyDataSetChanged.
 */
package app.playlist.ui

import app.model.Playlist

class PlaylistListUpdater(private val fragment: PlaylistFragment) : (ArrayList<Playlist>) -> Unit {
    override fun invoke(playlists: ArrayList<Playlist>) {
        fragment.adapter.run {
            this.playlists = playlists
            notifyDataSetChanged()
        }
    }
}
