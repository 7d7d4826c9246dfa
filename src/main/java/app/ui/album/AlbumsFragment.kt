/*
 * Lists albums from AlbumListViewModel as a grid or a list, chosen by the "albums_in_grid"
 * preference. That preference defaults to true when the preferences store or the key is missing.
 * The ViewModel's albums are observed through AlbumsObserver, which pushes each list into
 * albumAdapter. Sort menu items map to AlbumSort type codes 10 to 14. Every sort change, every
 * status update and the first view setup call onRelease, which reloads albums. Scrolling asks the
 * ViewModel to load more by position.
 */
package app.ui.album

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.viewModels
import app.R
import app.adapter.AlbumAdapter
import app.ui.songs.AdListFragment
import app.util.SettingsStore
import app.viewmodels.AlbumListViewModel
import music.sort.AlbumSort

class AlbumsFragment : AdListFragment() {

    private val viewModel: AlbumListViewModel by viewModels()
    /**
     * This is public because AlbumsObserver writes into it.
     */
    val albumAdapter: AlbumAdapter = AlbumAdapter()

    private val sortPrefs = AlbumSort()

    override val adUnitId: String get() = getString(R.string.mobile_ads_3)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // If the preferences store is null, the elvis fallback gives grid mode.
        val inGridMode = SettingsStore.preferences?.getBoolean("albums_in_grid", true) ?: true
        albumAdapter.apply {
            this.listMode = inGridMode
            this.viewModel = this@AlbumsFragment.viewModel
        }
        setupLayoutManager(inGridMode, false)
        applyContentAdapter(albumAdapter)
        enableRefresh()
        // The observer is tied to the view lifecycle, so it stops receiving lists when the view is
        // destroyed.
        viewModel.albums.observe(viewLifecycleOwner, AlbumsObserver(this))
        onRelease()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.action_album_asc)?.isChecked = sortPrefs.isAscending
        // The codes are 10 album, 11 song count, 12 year, 13 artist and 14 added date. Any other
        // code leaves no sort item checked.
        when (sortPrefs.sortType) {
            10 -> menu.findItem(R.id.action_sort_album)?.isChecked = true
            11 -> menu.findItem(R.id.action_sort_song_count)?.isChecked = true
            12 -> menu.findItem(R.id.action_sort_year)?.isChecked = true
            13 -> menu.findItem(R.id.action_sort_artist)?.isChecked = true
            14 -> menu.findItem(R.id.action_sort_added_date)?.isChecked = true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.album_song_fragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_album_asc -> {
                // This flips the direction. For example, true becomes false, the check mark
                // follows, and the list reloads in the new order.
                sortPrefs.isAscending = !sortPrefs.isAscending
                item.isChecked = sortPrefs.isAscending
                onRelease()
                return true
            }

            R.id.action_sort_album -> {
                sortPrefs.sortType = 10
                item.isChecked = true
                onRelease()
                return true
            }

            R.id.action_sort_artist -> {
                sortPrefs.sortType = 13
                item.isChecked = true
                onRelease()
                return true
            }

            R.id.action_sort_year -> {
                sortPrefs.sortType = 12
                item.isChecked = true
                onRelease()
                return true
            }

            R.id.action_sort_song_count -> {
                sortPrefs.sortType = 11
                item.isChecked = true
                onRelease()
                return true
            }

            R.id.action_sort_added_date -> {
                sortPrefs.sortType = 14
                item.isChecked = true
                onRelease()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The current mode is read from preferences, flipped, applied to the adapter and layout, and
     * saved last. For example, a stored true gives false, which switches to list layout. If
     * preferences are null, the switch holds only for this view, because the next read falls back
     * to true.
     */
    override fun onMenuAction() {
        val current = SettingsStore.preferences?.getBoolean("albums_in_grid", true) ?: true
        val newMode = !current

        albumAdapter.listMode = newMode

        setupLayoutManager(newMode, false)

        refreshAdapter()

        SettingsStore.preferences?.edit()?.putBoolean("albums_in_grid", newMode)?.apply()
    }

    override fun onRelease() {
        viewModel.reloadAlbums()
    }

    /**
     * Status and message are ignored; any update triggers a full reload.
     */
    override fun onStatusUpdate(status: String?, message: String?) {
        onRelease()
    }

    /**
     * The ViewModel decides from this position whether another page is needed.
     */
    override fun onPositionChanged(position: Int) {
        viewModel.loadMoreIfNeeded(position)
    }
}
