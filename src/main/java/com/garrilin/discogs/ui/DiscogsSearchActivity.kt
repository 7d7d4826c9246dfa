/*
 * Shows a grid of Discogs search results for a query passed in the launching intent, and lets the
 * user run new searches from a toolbar search box. onCreate sizes the grid, wires the adapter and
 * subscribes SearchResultsObserver to the view model's results before the first search runs. Later
 * submits from the SearchView go through the same search method. The search item is expanded as
 * soon as the menu is built.
 */
package com.garrilin.discogs.ui

import android.content.res.Resources
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.songs.BaseActivity
import com.bumptech.glide.Glide
import com.garrilin.R
import app.databinding.ProgressListBinding
import discogs.search.DiscogsViewModel
import discogs.search.SearchAdapter
import discogs.search.SearchResultsObserver
import kotlin.math.max
import app.folder.FunctionObserver
import discogs.model.ArtistSearchResult
import app.util.AppUtil
import app.util.SettingsStore

class DiscogsSearchActivity : BaseActivity(), SearchView.OnQueryTextListener {
    internal lateinit var binding: ProgressListBinding
    internal val viewModel: DiscogsViewModel by viewModels()
    internal val adapter = SearchAdapter()
    internal var initialQuery: String? = null
    private var resultType: String? = null

    /**
     * Starts the adapter on an empty page with zeroed pagination, so it has results to bind before
     * any response arrives.
     */
    init {
        adapter.results = ArtistSearchResult(
            ArtistSearchResult.Pagination(0, 0, 0, 0, ArtistSearchResult.Pagination.Urls(null, null)),
            emptyList()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ProgressListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = ""
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        
        initialQuery = intent.getStringExtra("EXTRA_QUERY")
        resultType = intent.getStringExtra("EXTRA_RESULT_TYPE")

        // A stored span count wins; otherwise columns of about 175 dp are fitted to the screen, at
        // least 2. For example, 1080 px at density 2.625 is 411 dp, and 411 / 175 = 2.35 truncates
        // to 2 columns; 800 dp gives 4.
        val spanCount = SettingsStore.preferences
            ?.getString("grid_mode_span_count", null)
            ?.toIntOrNull()
            ?: run {
                val screenWidth = AppUtil.screenWidth
                val dpWidth = (screenWidth / Resources.getSystem().displayMetrics.density).toInt()
                val columnWidth = 175
                max(2, (dpWidth / columnWidth.toFloat()).toInt())
            }
            
        binding.recyclerView.layoutManager = GridLayoutManager(this, spanCount)
        adapter.imageLoader = Glide.with(this)
        adapter.activity = this
        binding.recyclerView.adapter = adapter
        
        // Subscribed before the first search so the response to the initial query reaches the
        // observer.
        viewModel.results.observe(this, FunctionObserver(SearchResultsObserver(this)))
        search(initialQuery)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.search_menu, menu)
        val searchItem = menu?.findItem(R.id.action_search)
        val searchView = searchItem?.actionView as? SearchView
        if (searchView != null) {
            searchView.queryHint = getString(R.string.hint_search)
        }
        if (searchView != null) {
            searchView.setOnQueryTextListener(this)
        }
        if (searchView != null) {
            searchView.maxWidth = Integer.MAX_VALUE
        }
        // The box opens expanded on entry and shows the initial query without resubmitting it,
        // since onCreate already searched for it.
        searchItem?.expandActionView()
        if (searchView != null) {
            searchView.setQuery(initialQuery, false)
        }
        searchView?.clearFocus()
        
        // Collapsing the search box finishes the activity.
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                finish()
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when (id) {
            android.R.id.home -> onBackPressed()
        }
        return false
    }

    override fun onQueryTextChange(s: String?): Boolean {
        return false
    }

    override fun onQueryTextSubmit(s: String?): Boolean {
        search(s)
        // Returning false leaves the SearchView's default submit handling in place.
        return false
    }

    /**
     * A null query is ignored, so without EXTRA_QUERY no search runs until the user submits one.
     */
    private fun search(newText: String?) {
        if (newText != null) {
            binding.progressBar.visibility = View.VISIBLE
            viewModel.search(newText, resultType)
        }
    }
}
