/*
 * Lists favorite songs using the shared song-list base, with a loader that queries favorites off
 * the main thread and its own sort keys. A stored "favorites_in_grid" flag picks grid or list
 * layout, and the menu action flips and saves it. While the view exists, a local broadcast with
 * the refresh_favorites_list action triggers the same onRelease call that ends view setup.
 */
package app.ui.songs2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.core.content.edit
import app.adapter.TrackListAdapter2
import app.menu.dispatch.registerLocalReceiver
import app.menu.dispatch.unregisterLocalReceiver
import app.model.ItemLoader
import app.model.Song
import app.repository.GetFavoriteSongsCoroutine
import app.ui.songs.BaseSongsFragment
import app.util.SettingsStore
import com.garrilin.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.sort.SongSort

class FavoritesFragment : BaseSongsFragment() {

    /**
     * Sort order and ascending flag are kept under favorites-specific preference keys, handed to
     * the base through getSortSettings.
     */
    val sortPrefs = SongSort(
        "FAVORITE_SONGS_SORT_ORDER",
        "FAVORITE_SONGS_SORT_ASCENDING"
    )

    private val loader = FavoritesLoader()

    /**
     * Reacts only to the refresh_favorites_list action; it is registered in onViewCreated and
     * unregistered in onDestroyView, so it is active only while the view exists.
     */
    val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            if (intent?.action == "com.garrilin.broadcast.refresh_favorites_list") {
                onRelease()
            }
        }
    }

    /**
     * Flips the stored layout flag, applies it to the layout manager and adapter, then saves it so
     * setupAdapter and onViewCreated read the new value next time.
     */
    override fun onMenuAction() {
        val prefs = SettingsStore.preferences
        // When preferences are null the old flag reads as false, so the result is always grid and
        // nothing is saved.
        val newIsGrid = !(prefs?.getBoolean("favorites_in_grid", false) ?: false)

        // Setup layout
        setupLayoutManager(newIsGrid, false)
        adapter.isCompactLayout = newIsGrid

        // Runs after isCompactLayout is set, so the refresh sees the new layout mode.
        refreshAdapter()

        // Persist change
        prefs?.edit { putBoolean("favorites_in_grid", newIsGrid) }
    }

    override fun getDefaultVisibility(): Int = View.VISIBLE

    /**
     * Only the compact flag is set here; a missing preferences store means list layout.
     */
    override fun setupAdapter(listAdapter: TrackListAdapter2) {
        listAdapter.isCompactLayout =
            SettingsStore.preferences?.getBoolean("favorites_in_grid", false) ?: false
    }

    override fun getSongProvider(): ItemLoader = loader
    override fun getSortSettings(): SongSort = sortPrefs

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_favorite_songs, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.let { ctx ->
            ctx.unregisterLocalReceiver(refreshReceiver)
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        removePlaylistIds = true
        suppressNextRefresh()
        observeSongs()

        val prefs = SettingsStore.preferences
        val isGrid = prefs?.getBoolean("favorites_in_grid", false) ?: false

        setupLayoutManager(isGrid,  disableGrid = false)
        applyContentAdapter(adapter)

        // Register Receiver
        context?.let { ctx ->
            val filter = IntentFilter("com.garrilin.broadcast.refresh_favorites_list")
            ctx.registerLocalReceiver(refreshReceiver, filter)
        }

        // Runs last, once layout, adapter and receiver are in place, matching what a refresh
        // broadcast triggers.
        onRelease()
    }

    /**
     * Custom loader for favorite songs.
     */
    class FavoritesLoader : ItemLoader {
        /**
         * Switches to the IO dispatcher for the favorites query and passes query and update
         * through unchanged.
         */
        override suspend fun create(context: Context, query: String?, update: Boolean): ArrayList<Song>
                = withContext(Dispatchers.IO) {
            GetFavoriteSongsCoroutine(context, query, update)()
        }
    }
}
