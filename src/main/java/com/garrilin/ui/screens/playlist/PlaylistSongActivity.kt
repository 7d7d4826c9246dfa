/*
 * Shows one playlist's songs under a collapsing toolbar header, with the now-playing bar attached
 * to the container view. onCreate reads the Playlist from the launching intent and hands it to a
 * PlaylistSongsFragment in contentFrameLayout. It also wires the play and shuffle buttons to
 * whatever BaseSongsFragment sits in that frame. Art loading is queued to run after setup, and the
 * now-playing fragment is shown once the media browser connects.
 */
package com.garrilin.ui.screens.playlist

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.ui.songs.BaseActivity
import com.google.android.material.appbar.AppBarLayout
import com.garrilin.R
import app.databinding.SquareAlbumDetailBinding
import app.menu.dispatch.getParcelableExtraCompat
import app.model.Playlist
import app.ui.nowplaying.NowPlayingFragmentSwitcher
import app.playlist.ui.ArtLoader
import app.ui.songs.BaseSongsFragment
import app.util.AppUtil

class PlaylistSongActivity : BaseActivity() {
    var playlist: Playlist? = null

    lateinit var viewBinding: SquareAlbumDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = SquareAlbumDetailBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        createNowPlayingHolder(viewBinding.container)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        viewBinding.collapsingToolbar.run {
            // The header height is a fixed share of the screen height: a 2600 px tall screen gives
            // 2600 / 2.6 = 1000 px.
            val artistImageSize = (AppUtil.screenHeight / 2.6).toInt()
            layoutParams = AppBarLayout.LayoutParams(
                AppBarLayout.LayoutParams.MATCH_PARENT,
                artistImageSize
            ).apply {
                scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
            }
        }

        // If the extra is absent, both playlist and the title stay null, and the fragment receives
        // a null "playlist" argument.
        playlist = intent?.getParcelableExtraCompat("EXTRA_PLAYLIST", Playlist::class.java)
        title = playlist?.name

        // The as? cast makes a tap do nothing when the frame holds no BaseSongsFragment.
        viewBinding.playButton.setOnClickListener {
            (supportFragmentManager.findFragmentById(R.id.contentFrameLayout) as? BaseSongsFragment)?.playAll()
        }
        viewBinding.shuffleButton.setOnClickListener {
            (supportFragmentManager.findFragmentById(R.id.contentFrameLayout) as? BaseSongsFragment)?.shuffleAll()
        }

        val transaction = supportFragmentManager.beginTransaction()
        val playlistSongsFragment = PlaylistSongsFragment()
        val bundle = Bundle()
        bundle.putParcelable("playlist", playlist)
        playlistSongsFragment.arguments = bundle
        // On recreation the restored fragment is kept, so the new instance is discarded and an
        // empty transaction is committed.
        if (savedInstanceState == null) transaction.add(R.id.contentFrameLayout, playlistSongsFragment)
        transaction.commit()
        // post queues ArtLoader on the main thread, so it runs only after onCreate has returned.
        viewBinding.root.post(ArtLoader(this))
    }

    /**
     * Returns false for every item, including home after it has triggered back navigation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            onBackPressed()
        }
        return false
    }

    override fun getNowPlayingView(): View {
        return viewBinding.container
    }

    override fun onMediaBrowserConnected() {
        super.onMediaBrowserConnected()
        NowPlayingFragmentSwitcher.showNowPlayingFragment(this, true)
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
