/*
 * Shows the tracks of one album with track numbers and no header. The Album comes from the "album"
 * argument in onCreate and is stored through the base class's sortListener. It then serves as both
 * the song provider and the search scope. Sorting uses its own preference key names, separate from
 * other song lists.
 */
package app.ui.album

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.R
import app.adapter.TrackListAdapter2
import app.menu.dispatch.getParcelableCompat
import app.ui.songs.BaseSongsFragment
import app.util.DialogActions
import music.sort.SongSort
import app.model.Album
import app.model.ItemLoader

class AlbumSongsFragment : BaseSongsFragment() {

    /**
     * An album with no tracks shows no empty-state view.
     */
    override fun shouldShowEmptyView(): Boolean = false

    override fun setupAdapter(adapter: TrackListAdapter2) {
        adapter.showTrackNumber = true
        adapter.showHeader = false
    }

    /** The album these songs belong to (the base's [sortListener]). */
    private var itemLoader by ::sortListener

    /**
     * Before onCreate has run, or when the "album" argument is missing, this returns null.
     */
    override fun getSongProvider(): ItemLoader? {
        return itemLoader
    }

    override fun getSortSettings(): SongSort = sortOrder

    private val sortOrder = SongSort(
        sortOrderKey = "ALBUM_SONGS_SORT_ORDER",
        ascendingKey = "ALBUM_SONGS_SORT_ASCENDING"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run in onCreate, before onViewCreated starts observeSongs, so the provider is
        // set before songs are requested.
        itemLoader = arguments?.getParcelableCompat("album", Album::class.java)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.album_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_search -> {
                // The search dialog gets the same album, so its results stay within this album.
                DialogActions.openSearch(context, itemLoader)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // This is called before enableRefresh and before the adapter and observer are set up.
        suppressNextRefresh()

        enableRefresh()
        setBottomPadding(resources.getDimensionPixelSize(R.dimen.bottom_mini_bar_height))
        setupLayoutManager(false, false)
        applyContentAdapter(adapter)
        observeSongs()

        // This runs last, after the adapter and the song observer are in place.
        onRelease()
    }
}
