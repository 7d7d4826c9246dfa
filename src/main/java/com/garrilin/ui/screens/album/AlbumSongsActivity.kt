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
import albums.ShuffleClickListener
import helpers.getParcelableExtraCompat
import app.util.AppUtil
import imageloading.GlideRequests
import M.h_2
import N.j_2
import u.a_2
import w.s_2

/**
 * Album screen: a collapsing artwork header, the album's song list fragment, and the now-playing
 * bar.
 */
class AlbumSongsActivity : BaseActivity() {

    lateinit var viewBinding: AlbumHeaderBinding
    var album: Album? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = AlbumHeaderBinding.inflate(layoutInflater).also {
            setContentView(it.root)
            setSupportActionBar(it.toolbar)
            supportActionBar?.r(true)
        }
        // The header takes the screen height divided by 2.6, truncated. For example, 2600 px gives
        // 1000 px.
        val scrHeight = (AppUtil.getScreenHeight() / 2.6).toInt()
        val params = AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scrHeight).apply {
            // The header scrolls away with the list and collapses down to the toolbar.
            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
        }
        viewBinding.collapsingToolbar.setLayoutParams(params)
        val intent = intent
        album = intent?.getParcelableExtraCompat("EXTRA_ALBUM", Album::class.java)

        viewBinding.collapsingToolbar.title = album?.albumName

        // Skips the image request once the activity is destroyed.
        if(!isDestroyed) {
            (com.bumptech.glide.c_2.c(this).e(this) as GlideRequests)
                .w(album?.artwork)
                .j0(2131231158)
                .Z(PaletteLoadListener())
                .Q(viewBinding.headerImage)
        }
        viewBinding.play.setOnClickListener(ActionClickListener(this, 1))
        viewBinding.shuffle.setOnClickListener(ShuffleClickListener(this))

        supportFragmentManager.d().apply {
            val fragment = AlbumSongsFragment()
            val args = Bundle()
            // The fragment gets the album even when the extra was missing and it is null.
            args.putParcelable("album", album)
            fragment.arguments = args
            k(fragment, 2131362700)
        }.e()

        createNowPlayingHolder(viewBinding.nowPlayingContainer)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return false
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getNowPlayingView(): View {
        return viewBinding.nowPlayingContainer
    }


    override fun onPlayerConnected() {
        super.onPlayerConnected()
        // The now-playing fragment is shown only after the player connects.
        NowPlayingFragmentSwitcher.showNowPlayingFragment(this, true)
    }

    inner class PaletteLoadListener : h_2<Drawable> {
        override fun A(resource: Drawable, model: Any, target: j_2<Drawable>, dataSource: a_2) {
            // Header colours are taken from the loaded artwork's bitmap.
            val bitmap = resource.toBitmap()
            Palette.Builder(bitmap).a(AlbumPaletteListener(this@AlbumSongsActivity))
        }

        override fun V(e: s_2?, target: j_2<Drawable>) {
            // With no artwork, the scrim is removed from the placeholder.
            viewBinding.scrim.visibility = View.GONE
        }
    }
}
