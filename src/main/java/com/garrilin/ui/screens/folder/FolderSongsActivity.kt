/*
 * Shows the contents of one folder passed in the launching intent: the folder extra becomes the
 * title and is handed to a FolderViewFragment under the "folder" argument key. The toolbar menu
 * offers a search scoped to that folder, and a cast button appears only when a cast context is
 * available. Once the media browser connects, the activity asks NowPlayingFragmentSwitcher to show
 * the now-playing fragment in the container that getNowPlayingView returns.
 */
package com.garrilin.ui.screens.folder

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.ui.songs.BaseActivity
import com.garrilin.R
import app.databinding.ToolbarFrameBinding
import app.menu.dispatch.getParcelableExtraCompat
import app.menu.dispatch.hideMenuItem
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
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // If the extra is absent, folder stays null, so the title is cleared and the fragment
        // receives a null folder.
        folder = intent?.getParcelableExtraCompat("EXTRA_FOLDER", Folder::class.java)
        title = folder?.name

        // This is the same container that getNowPlayingView returns, so the holder and the
        // now-playing fragment share one view.
        createNowPlayingHolder(viewBinding.container)

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.content_frame, FolderViewFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("folder", folder)
                }
            })
            commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        menu?.let {
            // When no cast context is returned, the cast item stays in the inflated menu but is
            // hidden rather than left without a route button.
            if (AppUtil.getCastContext(this) != null) {
                com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(
                    applicationContext, it, R.id.action_cast
                )
            } else {
                it.hideMenuItem(R.id.action_cast)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The Up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                false
            }

            R.id.action_search -> {
                // The search receives the current folder, which may be null when no extra was
                // passed.
                DialogActions.openSearch(this, folder = folder)
                true
            }

            else -> false
        }
    }

    override fun getNowPlayingView(): View = viewBinding.container

    override fun onMediaBrowserConnected() {
        super.onMediaBrowserConnected()
        NowPlayingFragmentSwitcher.showNowPlayingFragment(this, true)
    }
}
