/*
 * Shows one artist's screen: a collapsing header with the artist image, a horizontal album strip
 * that loads more as it scrolls, and a songs fragment below. The artist comes in as an intent
 * extra and is passed to the view model for album loading and to the songs fragment through its
 * arguments. The image listener hides the scrim on failure, or hands the bitmap to a palette
 * listener on success. The play and shuffle buttons act on whatever fragment sits in the songs
 * container, so they only work once that fragment transaction has run.
 */
package com.garrilin.ui.screens.artist

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.garrilin.R
import app.adapter.AlbumAdapter
import app.artist.ArtistPaletteListener
import app.artist.ArtistSongsFragment
import app.artist.ArtistSongsListObserver
import app.databinding.ArtistDetailBinding
import app.menu.dispatch.getParcelableExtraCompat
import app.model.Artist
import app.recyclerview.LastItemScrollListener
import app.ui.nowplaying.NowPlayingFragmentSwitcher
import app.ui.songs.BaseActivity
import app.ui.songs.BaseSongsFragment
import app.util.AppUtil
import app.viewmodels.AlbumListViewModel

class ArtistSongsActivity : BaseActivity() {

    /**
     * Null when the intent carries no artist extra; it is still passed on to the view model and
     * the fragment.
     */
    private var artist: Artist? = null
    private val viewModel: AlbumListViewModel by viewModels()
    lateinit var viewBinding: ArtistDetailBinding
    /** The header colour picked from the artwork palette (0 until one is found). */
    var tintColor = 0

    /**
     * Built once with the activity; its view model is set in onCreate before it is attached to the
     * list.
     */
    val adapter: AlbumAdapter = AlbumAdapter().also { it.compact = true }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ArtistDetailBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        setSupportActionBar(viewBinding.toolbar)

        // initialize now playing switcher
        createNowPlayingHolder(viewBinding.container)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // Adjust the collapsing toolbar height
        val height = (AppUtil.screenHeight / 2.6).toInt()
        // The header height scales with the screen, for example a screen height of 2600 px gives
        // (2600 / 2.6) = 1000 px.
        val collapsingParams = AppBarLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height,
        )
        collapsingParams.scrollFlags = 3
        viewBinding.collapsingToolbar.layoutParams = collapsingParams

        // Must be read before the scroll listener, the image load and the fragment arguments, all
        // of which use it.
        artist = intent?.getParcelableExtraCompat("EXTRA_ARTIST", Artist::class.java)
        viewBinding.collapsingToolbar.title = artist?.artistName

        adapter.viewModel = viewModel

        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        viewBinding.trackList.layoutManager = layoutManager
        // The listener reports the last visible position, and the view model decides from it
        // whether to fetch more albums for this artist.
        viewBinding.trackList.addOnScrollListener(object : LastItemScrollListener() {
            override fun onLastVisibleItemChanged(lastVisibleItemPosition: Int) {
                // detect whether need to fetch more data or not
                viewModel.loadMoreIfNeeded(lastVisibleItemPosition, artist)
            }
        })
        viewBinding.trackList.adapter = adapter

        // Glide refuses to start a load for an activity that is already destroyed, so the load is
        // skipped in that case.
        if (!isDestroyed) {
            // Uses the artist image when present and falls back to the artwork.
            Glide.with(this)
                .load(artist?.artistImage ?: artist?.artwork)
                .placeholder(R.drawable.image_placeholder)
                .listener(ArtworkRequestListener())
                .into(viewBinding.coverImage)
        }

        viewModel.albums.observe(this, ArtistSongsListObserver(this))

        // The safe cast makes a tap do nothing if the container is empty or holds another kind of
        // fragment.
        viewBinding.playButton.setOnClickListener {
            (supportFragmentManager.findFragmentById(R.id.songs_container) as? BaseSongsFragment)?.playAll()
        }
        viewBinding.shuffleButton.setOnClickListener {
            (supportFragmentManager.findFragmentById(R.id.songs_container) as? BaseSongsFragment)?.shuffleAll()
        }

        // The artist is passed under the key "artist", which the fragment reads from its
        // arguments.
        val fragment: Fragment = ArtistSongsFragment()
        val bundle = Bundle()
        bundle.putParcelable("artist", artist)
        fragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.songs_container, fragment)
        // commit() is asynchronous, so the fragment is only found in the container after the
        // transaction runs.
        transaction.commit()
        // Triggers the first album load through reloadAlbums.
        onRelease()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        // Returns false even after handling the home button.
        return false
    }

    /**
     * The same container that was handed to createNowPlayingHolder.
     */
    override fun getNowPlayingView(): View {
        return viewBinding.container
    }

    override fun onMediaBrowserConnected() {
        super.onMediaBrowserConnected()
        NowPlayingFragmentSwitcher.showNowPlayingFragment(this, true)
    }

    /**
     * Any later release also reloads the albums for the current artist.
     */
    public override fun onRelease() {
        super.onRelease()
        viewModel.reloadAlbums(artist)
    }

    /**
     * Both callbacks return false, so Glide still places the drawable or its error handling into
     * the cover image.
     */
    private inner class ArtworkRequestListener : RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean,
        ): Boolean {
            viewBinding.scrim.visibility = View.GONE
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            // Palette generation runs asynchronously and reports to ArtistPaletteListener, which
            // is given this activity.
            resource.toBitmap().let {
                Palette.Builder(it)
                    .generate(ArtistPaletteListener(this@ArtistSongsActivity))
            }
            return false
        }
    }

    companion object {
        const val DEFAULT_ARG = 0
    }
}
