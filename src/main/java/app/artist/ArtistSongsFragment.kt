/*
 * Lists the songs of one artist inside the artist screen, built on the shared song-list base
 * fragment. The artist comes from the fragment arguments in onCreate and is handed back to the
 * base as the song provider. onViewCreated sets up refresh, padding, layout and adapter before it
 * starts observing songs. The options menu adds a search scoped to that artist.
 */
package app.artist

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.adapter.TrackListAdapter2
import app.menu.dispatch.getParcelableCompat
import app.model.Artist
import app.model.ItemLoader
import app.ui.songs.BaseSongsFragment
import app.util.DialogActions
import com.garrilin.R
import music.sort.SongSort

class ArtistSongsFragment : BaseSongsFragment() {
    /** The artist these songs belong to (the base's [songListener]). */
    private var itemLoader by ::songListener

    /**
     * Sort choices for this list live under these two preference keys, apart from other lists.
     */
    private val sortOrder = SongSort("ARTIST_SONGS_SORT_ORDER", "ARTIST_SONGS_SORT_ASCENDING", 12)

    /**
     * The list never shows an empty view, even with no songs.
     */
    override fun shouldShowEmptyView(): Boolean {
        return false
    }

    override fun setupAdapter(adapter: TrackListAdapter2) {
        adapter.showHeader = false
    }

    override fun getSongProvider(): ItemLoader? {
        return itemLoader
    }

    override fun getSortSettings(): SongSort {
        return sortOrder
    }

    public override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        val arg = getArguments()
        // If the arguments are missing or have no "artist" entry, itemLoader stays null and
        // getSongProvider returns null.
        this.itemLoader = arg?.getParcelableCompat("artist", Artist::class.java)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_artist_songs_fragment, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == R.id.action_search) {
            // The search is scoped with this fragment's item loader.
            DialogActions.openSearch(getContext(), null, this.itemLoader, null, null, null)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onViewCreated(view: View, instance: Bundle?) {
        super.onViewCreated(view, instance)
        // The next refresh is suppressed before refresh is enabled, so enabling does not start an
        // extra load.
        suppressNextRefresh()
        setHasOptionsMenu(true)
        enableRefresh()
        // Bottom padding equals the player height, so the last rows can scroll clear of that area.
        val baseBottomPadding = this.getResources().getDimensionPixelSize(R.dimen.player_height)
        setBottomPadding(baseBottomPadding)
        setupLayoutManager(false, false)
        applyContentAdapter(adapter)
        observeSongs()
        // Called last, after the adapter and song observer are in place.
        onRelease()
    }
}
