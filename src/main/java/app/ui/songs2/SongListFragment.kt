/*
 * Shows a list of songs, optionally limited by a parent_id fragment argument, on top of
 * BaseSongsFragment, which gets its loader, sort settings and adapter setup through these
 * overrides. The loader reads parentId each time it runs, so it sees the value set in onCreate. A
 * boolean preference, songs_in_grid, holds the layout choice; the menu action flips it and applies
 * the new value to the layout manager and the adapter.
 */
package app.ui.songs2

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import app.adapter.TrackListAdapter2
import app.model.ItemLoader
import app.model.Song
import app.repository.SongRepository
import app.ui.songs.BaseSongsFragment
import app.util.SettingsStore
import com.garrilin.R
import music.sort.SongSort

class SongListFragment : BaseSongsFragment() {

    private val sortOrder = SongSort("SONGS_SORT_ORDER", "SONGS_SORT_ASCENDING")
    private var parentId: String? = null
    private val queryProvider: ItemLoader =  object : ItemLoader {
        override suspend fun create(
            context: Context,
            sortOrder: String?,
            ascending: Boolean
        ): ArrayList<Song> {
            // Passes a new SongSort with the same keys as sortOrder rather than the field itself;
            // the sortOrder string and ascending flag come from the caller.
            return SongRepository.getAllSongsWithAlbum(
               context, parentId, SongSort(
                    "SONGS_SORT_ORDER", "SONGS_SORT_ASCENDING"
                ), ascending, sortOrder
            )
        }
    }

    override fun getSongProvider(): ItemLoader?
        = queryProvider

    override fun getSortSettings(): SongSort
        = sortOrder

    override fun onMenuAction() {
        // Inverts the stored value, so each call toggles between the two layouts; a missing
        // preferences store counts as false.
        val isCompact = !(SettingsStore.preferences?.getBoolean("songs_in_grid", false) ?: false)
        this.setupLayoutManager(
            isCompact,
            false
        )
        adapter.isCompactLayout = isCompact
        refreshAdapter()
        // The new value is saved only after the view is refreshed, and apply writes it
        // asynchronously.
        SettingsStore.preferences?.edit()?.putBoolean("songs_in_grid", isCompact)?.apply()
    }

    override fun setupAdapter(adapter: TrackListAdapter2) {
        val isCompactLayout = SettingsStore.preferences?.getBoolean("songs_in_grid", false)?:false
        adapter.isCompactLayout = isCompactLayout
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Null when no argument is given, and it is passed to the repository unchanged.
        parentId = arguments?.getString("parent_id")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.layout_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(
        view: View,
        bundle: Bundle?
    ) {
        super.onViewCreated(view, bundle)
        enableRefresh()
        suppressNextRefresh()
        // The layout is read from the same preference the menu action toggles, so the choice
        // persists across views.
        val isGrid = SettingsStore.preferences?.getBoolean("songs_in_grid", false)?:false
        this.setupLayoutManager(
            isGrid,
            false
        )
       applyContentAdapter(adapter)

        observeSongs()
        onRelease()
    }


}
