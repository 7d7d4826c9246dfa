/*
 * Lists the songs of one genre. The genre is read from the fragment arguments under "genre" into
 * filter, which serves as both the song source and the scope of the search action. Sorting uses a
 * SongSort built from two genre-specific key names. onViewCreated wires up the list, starts
 * observing songs and calls onRelease last, once the adapter is attached.
 */
package app.ui.genre

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.adapter.TrackListAdapter2
import app.menu.dispatch.getParcelableCompat
import app.model.Genre
import app.model.ItemLoader
import app.ui.songs.BaseSongsFragment
import app.util.DialogActions
import com.garrilin.R
import music.sort.SongSort

class GenreSongsFragment : BaseSongsFragment() {

    private val sortSettings = SongSort("GENRE_SONGS_SORT_ORDER", "GENRE_SONGS_SORT_ASCENDING", 12)

    override fun shouldShowEmptyView() = false

    override fun setupAdapter(adapter: TrackListAdapter2) {
        adapter.apply {
            this.showHeader = false
        }
    }

    override fun getSongProvider(): ItemLoader? {
        return filter
    }

    override fun getSortSettings(): SongSort {
        return sortSettings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // filter stays null when there are no arguments or no "genre" entry, and getSongProvider
        // then returns null.
        filter = arguments?.getParcelableCompat("genre", Genre::class.java)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.sort_menu_track_list_genre_songs, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_search -> DialogActions.openSearch(context, genre = filter)
            else -> return super.onOptionsItemSelected(item)
        }
        // Only the search item is consumed here; every other item goes to the base class.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        suppressNextRefresh()
        setHasOptionsMenu(true)
        enableRefresh()
        setBottomPadding(resources.getDimensionPixelSize(R.dimen.fastscroller_bottom))
        setupLayoutManager(false, false)
        applyContentAdapter(adapter)
        observeSongs()
        onRelease()
    }
}
