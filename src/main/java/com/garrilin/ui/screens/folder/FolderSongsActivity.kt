package com.garrilin.ui.screens.folder

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.ui.songs.BaseActivity
import com.garrilin.R
import app.databinding.ToolbarFrameBinding
import extensions.getParcelableExtraCompat
import extensions.hideMenuItem
import app.folder.FolderViewFragment
import app.model.Folder
import app.ui.nowplaying.NowPlayingFragmentSwitcher
import app.util.AppUtil
import app.util.DialogActions

class FolderSongsActivity : BaseActivity() {
    private lateinit var viewBinding: ToolbarFrameBinding
    private var folder: Folder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ToolbarFrameBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.r(true)

        // The folder stays null if the intent lacks this extra; the title, the fragment argument
        // and the search scope are then null too.
        folder = intent?.getParcelableExtraCompat("EXTRA_FOLDER", Folder::class.java)
        title = folder?.name

        // Needs the binding inflated first, because the holder is attached to its container.
        createNowPlayingHolder(viewBinding.nowPlayingContainer)

        supportFragmentManager.d().apply {
            k(FolderViewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("folder", folder)
                }
            }, R.id.content_frame)
            e()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        menu?.let {
            // The cast button is only wired up when a cast context exists; otherwise the cast item
            // is hidden so no dead button shows.
            if (AppUtil.getCastContext(this) != null) {
                com.google.android.gms.cast.framework.CastButtonFactory.a(
                    applicationContext, it
                )
            } else {
                hideMenuItem(R.id.action_cast, it)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The Up arrow behaves like Back; this branch returns false.
                onBackPressed()
                false
            }

            R.id.action_search -> {
                // Search is scoped to this folder.
                DialogActions.openSearch(this, folder = folder)
                true
            }

            else -> false
        }
    }

    override fun getNowPlayingView(): View = viewBinding.nowPlayingContainer

    override fun refreshNowPlaying() {
        super.refreshNowPlaying()
        // Runs after the base refresh, so the now-playing fragment is shown on every refresh.
        NowPlayingFragmentSwitcher.showNowPlayingFragment(this, true)
    }
}
