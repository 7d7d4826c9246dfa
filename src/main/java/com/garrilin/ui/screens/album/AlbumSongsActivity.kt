/*
 * Shows an album's tracks under a collapsing header that holds the album's name and artwork.
 * onCreate sizes the header and reads the album from the intent. It then loads the artwork through
 * Glide, and PaletteLoadListener turns the loaded image into a Palette for AlbumPaletteListener.
 * Finally it puts an AlbumSongsFragment for the album into the container that the shuffle button
 * later looks up. The now-playing fragment appears once the media browser connects.
 */
package com.garrilin.ui.screens.album

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette
import com.google.android.material.appbar.AppBarLayout
import app.databinding.AlbumHeaderBinding
import app.model.Album
import app.adapter.ActionClickListener
import app.ui.songs.BaseActivity
import app.ui.nowplaying.NowPlayingFragmentSwitcher
import app.ui.album.AlbumPaletteListener
import app.ui.album.AlbumSongsFragment
import app.menu.dispatch.getParcelableExtraCompat
import app.ui.songs.BaseSongsFragment
import app.util.AppUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class AlbumSongsActivity : BaseActivity() {

    lateinit var viewBinding: AlbumHeaderBinding
    var album: Album? = null
    /** The header colour picked from the artwork palette (0 until one is found). */
    var dominantColor = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = AlbumHeaderBinding.inflate(layoutInflater).also {
            setContentView(it.root)
            setSupportActionBar(it.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // The header height is the screen height divided by 2.6, truncated: a 2340 px screen gives
        // 900 px.
        val scrHeight = (AppUtil.screenHeight / 2.6).toInt()
        val params = AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrHeight).apply {
            // The header scrolls away with the list only until it reaches its collapsed height, so
            // the toolbar stays on screen.
            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        }
        viewBinding.collapsingToolbar.setLayoutParams(params)
        val intent = intent
        // album stays null when the extra is missing, and the title, artwork load and fragment
        // then receive null.
        album = intent?.getParcelableExtraCompat("EXTRA_ALBUM", Album::class.java)

        viewBinding.collapsingToolbar.title = album?.albumName

        // Glide.with throws for an activity that is already destroyed.
        if(!isDestroyed) {
            Glide.with(this)
                .load(album?.artwork)
                .placeholder(2131231158)
                .listener(PaletteLoadListener())
                .into(viewBinding.headerImage)
        }
        viewBinding.playButton.setOnClickListener(ActionClickListener(this, 1))
        // Looks up the fragment placed in the same container below; if it is absent or is not a
        // BaseSongsFragment, the click does nothing.
        viewBinding.shuffleButton.setOnClickListener {
            (supportFragmentManager.findFragmentById(2131362700) as? BaseSongsFragment)?.shuffleAll()
        }

        supportFragmentManager.beginTransaction().apply {
            val fragment = AlbumSongsFragment()
            val args = Bundle()
            // The album reaches the fragment under the key "album".
            args.putParcelable("album", album)
            fragment.arguments = args
            replace(2131362700, fragment)
        }.commit()

        createNowPlayingHolder(viewBinding.container)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            // Back is handled here and returns false; every other item goes to the base class.
            return false
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getNowPlayingView(): View {
        return viewBinding.container
    }


    override fun onMediaBrowserConnected() {
        super.onMediaBrowserConnected()
        // The now-playing fragment is shown only after the base class has handled the connection.
        NowPlayingFragmentSwitcher.showNowPlayingFragment(this, true)
    }

    inner class PaletteLoadListener : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>,
                                     dataSource: DataSource, isFirstResource: Boolean): Boolean {
            // Palette generation runs asynchronously and reports to AlbumPaletteListener, while
            // returning false still lets Glide show the image.
            val bitmap = resource.toBitmap()
            Palette.Builder(bitmap).generate(AlbumPaletteListener(this@AlbumSongsActivity))
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>,
                                  isFirstResource: Boolean): Boolean {
            // When the artwork fails to load, the scrim over the header is hidden.
            viewBinding.scrim.visibility = View.GONE
            return false
        }
    }
}
