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
    override fun getPlaylistName(): String? {
        return null
    }

    /**
     * Return the loader for blacklisted songs.
     */
    override fun getSongProvider(): ItemLoader {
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

        showAddAction = true
        suppressNextRefresh()
        setupLayoutManager(isVerticalList = false, loadBackground = false)
        adapter.showHeader = false
        applyContentAdapter(adapter)

        observeSongs()
        // An observer must stay registered for the view's lifetime, because LiveData stays
        // inactive without one.
        viewModel.songs.observe(viewLifecycleOwner) { }
        reloadSongs()
    }

    /**
     * Perform search on text change.
     */
    override fun onQueryTextChange(query: String?): Boolean {
        // A blank query ends the search and reloads the full blacklist.
        if (query.isNullOrBlank()) {
            searching = false
            reloadSongs()
            return true
        }

        searching = true
        // Typing starts one search per change, so cancel the previous one and let only the latest
        // query's results arrive.
        viewModel.loadJob?.cancel()
        viewModel.loadJob = viewModel.viewModelScope.launch {
            app.viewmodels.SearchSongsJob(query, true, false, false, false, true)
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
        override suspend fun create(context: Context, sort: String, restrictToAlbumArtists: Boolean
        ): ArrayList<Song> = withContext(Dispatchers.IO) {
            GetBlacklistedSongsCoroutine(context, sort, restrictToAlbumArtists)
        }
    }
}
