package app.blacklist

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.viewModelScope
import app.model.ItemLoader
import app.model.Song
import app.repository.GetBlacklistedSongsCoroutine
import app.ui.songs.BaseSongsFragment
import app.viewmodels.SearchSongsJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BlacklistSongsFragment : BaseSongsFragment(),
    SearchView.OnQueryTextListener {

    private val dataSource = BlacklistDataSource() // Data source for blacklisted songs
    /**
     * This is true only while a non-blank query is shown.
     */
    private var searching: Boolean = false        // Tracks active search state

    /**
     * Return null because the blacklist has no playlist name.
     */
    fun getPlaylistName(): String? {
        return null
    }

    /**
     * Return the loader for blacklisted songs.
     */
    override fun getSongProvider(): ItemLoader? {
        return dataSource
    }

    /**
     * Ignore position changes while searching.
     */
    override fun onPositionChanged(position: Int) {
        // While search results are shown, position updates are not passed to the base class.
        if (!searching) {
            super.onPositionChanged(position)
        }
    }

    /**
     * Initialize the songs list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        suppressNextRefresh()
        setupLayoutManager(false, false)
        adapter.showHeader = false
        applyContentAdapter(adapter)

        observeSongs()
        // An observer must stay registered for the view's lifetime, because LiveData stays
        // inactive without one.
        songsViewModel.songs.observe(viewLifecycleOwner) { }
        onFragmentRefresh()
    }

    /**
     * Perform search on text change.
     */
    override fun onQueryTextChange(query: String?): Boolean {
        // A blank query ends the search and reloads the full blacklist.
        if (query.isNullOrBlank()) {
            searching = false
            onFragmentRefresh()
            return true
        }

        searching = true
        // Typing starts one search per change, so cancel the previous one and let only the latest
        // query's results arrive.
        val viewModel = songsViewModel
        viewModel.loadJob?.cancel()
        viewModel.loadJob = viewModel.viewModelScope.launch {
            // Title search among the blacklisted songs
            SearchSongsJob(query, viewModel, true, false, false, false, true, null, null, null, null, null).run()
        }
        return true
    }

    /**
     * Called when the user submits the query.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return onQueryTextChange(query)
    }

    /**
     * Data source for loading blacklisted songs.
     */
    class BlacklistDataSource : ItemLoader {
        override suspend fun create(context: Context, limit: String?, random: Boolean
        ): ArrayList<Song> = withContext(Dispatchers.IO) {
            GetBlacklistedSongsCoroutine(context, limit, random)()
        }
    }
}
