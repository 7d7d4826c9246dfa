package com.garrilin.ui.screens.playlist

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.menu.dispatch.getParcelableCompat
import app.model.ItemLoader
import app.model.Playlist
import app.ui.songs.BaseSongsFragment
import music.sort.SongSort

/**
 * The songs of the playlist in the "playlist" argument, in the stored playlist sort. A row's drag
 * handle moves the song within the playlist's own order.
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
        setupLayoutManager(false, false)
        applyContentAdapter(adapter)
        // The built-in lists (top, recent) have no order of their own to change.
        if ((playlist?.id ?: -1) > 0) {
            adapter.dragEnabled = true
            adapter.touchHelper = ItemTouchHelper(MoveCallback()).also { it.attachToRecyclerView(recyclerView) }
        }
        observeSongs()
        reloadSongs()
    }

    /** Moves a dragged row one place at a time, in the list and in the database. */
    inner class MoveCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        /** Drags start from the row's handle (DragStartTouchListener), as in the queue. */
        override fun isLongPressDragEnabled(): Boolean = false

        override fun onMove(view: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
            val header = if (adapter.showHeader) 1 else 0
            val fromIndex = from.bindingAdapterPosition - header
            val toIndex = to.bindingAdapterPosition - header
            val tracks = adapter.tracks
            if (fromIndex !in tracks.indices || toIndex !in tracks.indices) return false
            viewModel.moveInPlaylist(playlist!!.id, tracks[fromIndex], tracks[toIndex])
            tracks.add(toIndex, tracks.removeAt(fromIndex))
            adapter.notifyItemMoved(from.bindingAdapterPosition, to.bindingAdapterPosition)
            return true
        }

        override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {}
    }
}
