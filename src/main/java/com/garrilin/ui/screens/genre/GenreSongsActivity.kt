/*
 * Shows one genre passed in the intent, using a collapsing header sized from the screen height, a
 * horizontal album list backed by AlbumListViewModel, play and shuffle buttons, and a
 * GenreSongsFragment that receives the genre under "genre". Album data flows from viewModel.albums
 * to a GenreSongsObserver built with this activity. Loading is incremental: the scroll listener
 * passes each new last-visible position to loadMoreIfNeeded, and onRelease reloads albums for the
 * genre. Because onCreate calls onRelease after the observer is attached, the first load runs at
 * startup and its result reaches the observer.
 */
package com.garrilin.ui.screens.genre

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.AlbumAdapter
import app.ui.songs.BaseActivity
import com.google.android.material.appbar.AppBarLayout
import com.garrilin.R
import app.databinding.PlaylistDetailBinding
import app.menu.dispatch.getParcelableExtraCompat
import app.ui.genre.GenreSongsFragment
import app.ui.genre.GenreSongsObserver
import app.model.Genre
import app.ui.nowplaying.GenreSongsClickListener
import app.ui.nowplaying.GenreSongsClickListener2
import app.ui.nowplaying.NowPlayingFragmentSwitcher
import app.recyclerview.LastItemScrollListener
import app.util.AppUtil
import app.viewmodels.AlbumListViewModel

class GenreSongsActivity : BaseActivity() {
    lateinit var viewBinding: PlaylistDetailBinding

    companion object {
        const val DEFAULT_SCROLL_POSITION = 0
    }

    private val viewModel: AlbumListViewModel by viewModels()
    /**
     * The compact flag is set once when the adapter is built, and the same instance is later
     * attached to trackList.
     */
    val adapter = AlbumAdapter().apply { compact = true }

    private var genre: Genre? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = PlaylistDetailBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        setSupportActionBar(viewBinding.toolbar)
        createNowPlayingHolder(viewBinding.container)

        // The header height is a fixed share of the screen height
        val heightPx = (AppUtil.screenHeight / 2.6).toInt()
        // For example, a screen height of 2600 px gives a 1000 px header, and toInt drops any
        // fraction.
        val layoutParams = AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
        // With these flags the header scrolls away with the content until it reaches its collapsed
        // height.
        layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        viewBinding.collapsingToolbar.layoutParams = layoutParams

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The genre must be read before setupRecyclerView and onRelease run, because both pass it
        // to the view model.
        genre = intent?.getParcelableExtraCompat("EXTRA_GENRE", Genre::class.java)
        viewBinding.collapsingToolbar.title = genre?.displayName

        setupRecyclerView()

        viewModel.albums.observe(this, GenreSongsObserver(this))

        viewBinding.playButton.setOnClickListener(GenreSongsClickListener(this, 1))
        viewBinding.shuffleButton.setOnClickListener(GenreSongsClickListener2(this, 1))

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.content_frame, GenreSongsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("genre", genre)
                }
            })
            commit()
        }
        // This call comes after the observer is registered, so the initial reloadAlbums result is
        // delivered to GenreSongsObserver.
        onRelease()
    }

    private fun setupRecyclerView() {
        viewBinding.trackList.apply {
            // Albums scroll sideways in a single row.
            layoutManager = LinearLayoutManager(this@GenreSongsActivity, RecyclerView.HORIZONTAL, false)
            addOnScrollListener(object : LastItemScrollListener() {
                override fun onLastVisibleItemChanged(position: Int) {
                    // Each change of the last visible position is forwarded, and the view model
                    // decides whether to fetch more for this genre.
                    viewModel.loadMoreIfNeeded(position, genre = genre)
                }
            })
            // The adapter receives the view model before it is attached to the list.
            this@GenreSongsActivity.adapter.viewModel = viewModel
            this.adapter = this@GenreSongsActivity.adapter
        }
    }

    override fun getNowPlayingView(): View = viewBinding.container

    override fun onMediaBrowserConnected() {
        super.onMediaBrowserConnected()
        NowPlayingFragmentSwitcher.showNowPlayingFragment(this, true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow acts as back, and false is returned for every item.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return false
    }

    override fun onRelease() {
        super.onRelease()
        // The albums are reloaded for the genre held by this activity, which may be null if no
        // extra was passed.
        viewModel.reloadAlbums(genre = genre)
    }
}
