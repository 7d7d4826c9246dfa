/*
 * Shows a paged, sortable list of genres from GenreViewModel, which the adapter also receives.
 * onRelease cancels any running job and launches a full list request, while scrolling near the end
 * launches a load-more job. Both jobs are stored in the view model's job field, and their results
 * reach the adapter through SongListObserver on viewModel.genres. Each sort change edits GenreSort
 * and then calls onRelease to reload.
 */
package app.ui.genre

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import app.adapter.GenreListAdapter
import app.ui.songs.AdListFragment
import app.viewmodels.GenreLoadMoreCoroutine
import app.viewmodels.GenreRequestGenreListCoroutine
import app.viewmodels.GenreViewModel
import com.garrilin.R
import kotlinx.coroutines.launch
import music.sort.GenreSort

class SortableSongsFragment : AdListFragment() {

    private val viewModel by viewModels<GenreViewModel>()

    /**
     * Starts with an empty list so it can be attached before the first result arrives.
     */
    val adapter = GenreListAdapter().apply {
        this.genres = emptyList()
    }

    private val sortSettings = GenreSort()

    override val adUnitId: String
        get() = getString(R.string.ad_unit_genres)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.sort_menu_grouped, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        with(sortSettings) {
            return when (item.itemId) {
                R.id.action_sort_ascending -> {
                    val ascending = !isAscending
                    isAscending = ascending
                    item.isChecked = ascending
                    onRelease()
                    true
                }

                R.id.sortNumTracks -> {
                    // The same value 10 is checked in onPrepareOptionsMenu to restore this item's
                    // check mark.
                    sortType = 10
                    item.isChecked = true
                    onRelease()
                    true
                }

                else -> super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.action_sort_ascending)?.apply {
            isChecked = sortSettings.isAscending
        }
        if (sortSettings.sortType == 10) {
            menu.findItem(R.id.sortNumTracks)?.apply {
                isChecked = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupLayoutManager(false, false)
        adapter.playlistViewModel = viewModel
        applyContentAdapter(adapter)
        enableRefresh()
        viewModel.genres.observe(viewLifecycleOwner, SongListObserver(this))
        onRelease()
    }

    override fun onPositionChanged(position: Int) {
        viewModel.run {
            // Load the next page when the list nears its end
            if (hasMoreRows && job?.isActive != true && position > (genres.value?.size ?: 0) - 50) {
                // Cleared before launching so repeated scroll callbacks cannot start a second
                // load-more job.
                hasMoreRows = false
                job = viewModelScope.launch { GenreLoadMoreCoroutine(this@run).run() }
            }
        }
    }

    override fun onStatusUpdate(source: String?, selectedName: String?) {
        onRelease()
    }

    override fun onRelease() {
        viewModel.run {
            // Cancelling first keeps an older request or load-more job from running alongside the
            // new request.
            job?.cancel()
            job = viewModelScope.launch { GenreRequestGenreListCoroutine(this@run).run() }
        }
    }
}
