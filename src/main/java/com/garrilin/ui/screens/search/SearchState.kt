package com.garrilin.ui.screens.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.viewModelScope
import app.model.Album
import app.model.Artist
import app.model.Folder
import app.model.Genre
import app.model.ItemLoader
import app.model.Playlist
import app.ui.songs.BaseSongsFragment
import app.viewmodels.SearchSongsJob
import com.garrilin.R
import kotlinx.coroutines.launch

/**
 * The song list of the search screen: the songs whose fields (picked by [mode]) match the typed
 * query, kept to the album, artist, genre, folder and playlist (the inherited [playlist]) filters
 * that are set.
 */
class SearchState : BaseSongsFragment(), SearchView.OnQueryTextListener {
    var album: Album? = null
    var artist: Artist? = null
    var genre: Genre? = null
    var folder: Folder? = null

    /** The fields the query is matched against: one of the MODE_ constants. */
    var mode: Int = MODE_ALL
    private var query: String? = null

    /** Search results come from [SearchSongsJob], not from a loader. */
    override fun getSongProvider(): ItemLoader? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLayoutManager(false, false)
        adapter.showHeader = false
        applyContentAdapter(adapter)
        observeSongs()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val searchView = SearchView(requireContext())
        searchView.setIconifiedByDefault(false)
        searchView.setQuery(query, false)
        searchView.setOnQueryTextListener(this)
        menu.add(R.string.search).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    /** Sets the fields to match and searches again with the filters as they stand now. */
    fun updateMode(mode: Int) {
        this.mode = mode
        search()
    }

    override fun onFragmentRefresh() {
        search()
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        query = newText
        search()
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean = onQueryTextChange(query)

    private fun search() {
        // Filters set before the fragment is added are only kept; the first refresh searches.
        if (!isAdded) return
        val viewModel = songsViewModel
        // Only the latest query's results may arrive, so the previous search is cancelled.
        viewModel.loadJob?.cancel()
        val q = query
        val m = mode
        viewModel.loadJob = viewModel.viewModelScope.launch {
            SearchSongsJob(
                q, viewModel, m == MODE_TITLE, m == MODE_ARTIST, m == MODE_ALBUM, m == MODE_GENRE,
                false, album, artist, genre, folder, playlist
            ).run()
        }
    }

    companion object {
        const val MODE_ALL = 0
        const val MODE_TITLE = 1
        const val MODE_ARTIST = 2
        const val MODE_ALBUM = 3
        const val MODE_GENRE = 4
    }
}
