/*
 * Shows the artist library as a paged grid or list. An ArtistViewModel owns the artist LiveData
 * and a single loadJob. onRelease cancels that job and requests the list from the start.
 * onPositionChanged adds pages while the user scrolls, and ArtistsObserver pushes each result into
 * artistAdapter. The layout choice is stored in preferences under "artists_in_grid", and sort
 * choices are kept in sortSettings.
 */
package app.artist

import app.viewmodels.artistLoadMore
import app.viewmodels.artistRequestArtists
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.adapter.ArtistAdapter
import com.bumptech.glide.Glide
import app.ui.songs.AdListFragment
import app.util.SettingsStore
import app.viewmodels.ArtistViewModel
import com.garrilin.R
import kotlinx.coroutines.launch
import music.sort.ArtistSort

class ArtistsFragment : AdListFragment() {
    private val viewModel by viewModels<ArtistViewModel>()
    val artistAdapter = ArtistAdapter()
    private val sortSettings = ArtistSort()

    /**
     * Flips the stored layout. Example: a stored true sets up the layout with false and then
     * writes false, so the next call flips it back.
     */
    override fun onMenuAction() {
        val artistsInGrid =  SettingsStore.preferences?.getBoolean("artists_in_grid", true) ?: true
        artistAdapter.useDefaultLayout = !artistsInGrid
        setupLayoutManager(!artistsInGrid, false)
        refreshAdapter()
        SettingsStore.preferences?.edit()?.let {
            it.putBoolean("artists_in_grid", !artistsInGrid)
            it.apply()
        }
    }

    /**
     * The info load runs in lifecycleScope, so it is cancelled when the fragment's lifecycle is
     * destroyed.
     */
    override fun onSongSelected(item: String?) {
        item?.let {
            lifecycleScope.launch {
                artistAdapter.updateArtistInfo(item)
            }
        }
    }

    override val adUnitId: String
        get() = getString(R.string.ad_unit_id_adaptive)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_artist_fragment, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        // Drops the fragment-bound Glide loader set in onViewCreated, so the adapter holds none
        // once the view is gone.
        artistAdapter.artworkLoader = null
        super.onDestroyView()
    }

    /**
     * Each sort action updates sortSettings and then reloads the list from the start through
     * onRelease.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_descending -> {
                val reversed = !sortSettings.isDescending
                sortSettings.isDescending = reversed
                item.isChecked = reversed
                onRelease()
                return true
            }
            R.id.action_sort_by_genre -> {
                // The codes 10, 11 and 12 must match the checks in onPrepareOptionsMenu.
                sortSettings.sortType = 10
                item.isChecked = true
                onRelease()
                return true
            }
            R.id.action_sort_by_year -> {
                sortSettings.sortType = 11
                item.isChecked = true
                onRelease()
                return true
            }
            R.id.action_sort_by_title -> {
                sortSettings.sortType = 12
                item.isChecked = true
                onRelease()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.action_descending)?.let {
            it.isChecked = sortSettings.isDescending
        }
        // A sortType other than 10, 11 or 12 leaves no sort item checked.
        when (sortSettings.sortType) {
            10 -> menu.findItem(R.id.action_sort_by_genre)?.isChecked = true
            11 -> menu.findItem(R.id.action_sort_by_year)?.isChecked = true
            12 -> menu.findItem(R.id.action_sort_by_title)?.isChecked = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        artistAdapter.artworkLoader = Glide.with(this)
        val artistsInGrid = SettingsStore.preferences?.getBoolean("artists_in_grid", true) ?: true
        artistAdapter.useDefaultLayout = artistsInGrid
        artistAdapter.dataSource = viewModel
        setupLayoutManager(artistsInGrid, false)
        applyContentAdapter(artistAdapter)
        enableRefresh()
        // The observer is registered first, so the request launched by onRelease on the next line
        // reaches the adapter.
        viewModel.artists.observe(viewLifecycleOwner, ArtistsObserver(this))
        onRelease()
    }

    override fun onPositionChanged(position: Int) {
        viewModel.let {
            // Load the next page once the list is scrolled to within 50 items of its end.
            if (it.hasMoreRows && it.loadJob?.isActive != true && position > (it.artists.value?.size ?: 0) - 50) {
                // hasMoreRows is cleared before launching, so further scroll callbacks cannot
                // start a second page load.
                it.hasMoreRows = false
                it.loadJob = it.viewModelScope.launch {
                    artistLoadMore(it)
                }
            }
        }
    }

    override fun onStatusUpdate(status: String?, path: String?) {
        // Any status update reloads the whole list.
        onRelease()
    }

    override fun onRelease() {
        viewModel.let {
            // Only one job is tracked, so a full reload also cancels any page load still in
            // progress.
            it.loadJob?.cancel(null)
            it.loadJob = it.viewModelScope.launch { artistRequestArtists(it) }
        }
    }
}
