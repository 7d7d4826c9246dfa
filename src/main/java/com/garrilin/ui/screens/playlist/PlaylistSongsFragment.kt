package com.garrilin.ui.screens.playlist

import android.os.Bundle
import android.view.View
import app.menu.dispatch.getParcelableCompat
import app.model.ItemLoader
import app.model.Playlist
import app.ui.songs.BaseSongsFragment
import music.sort.SongSort

/**
 * The songs of the playlist in the "playlist" argument, in the stored playlist sort.
 */
class PlaylistSongsFragment : BaseSongsFragment() {

    private val sortSettings = SongSort("PLAYLIST_SONGS_SORT_ORDER", 18, "PLAYLIST_SONGS_SORT_ASCENDING", true)

    override fun getSongProvider(): ItemLoader? = playlist

    override fun getSortSettings(): SongSort = sortSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before onViewCreated loads the songs that depend on it.
        playlist = arguments?.getParcelableCompat("playlist", Playlist::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeSongs()
        reloadSongs()
    }
}
