/*
 * Lists the user's playlists in a grid or list, with sort choices in the options menu.
 * onViewCreated gives the adapter a Glide request manager, picks the layout from the
 * "playlists_in_grid" preference and observes the view model's playlists. Each loaded list reaches
 * the adapter through CallbackObserver and PlaylistListUpdater. Sort choices and onRelease ask the
 * view model to load again. PlaylistMenuListener works on this fragment's viewModel,
 * selectedPlaylist and imagePicker.
 */
package app.playlist.ui

import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.adapter.PlaylistAdapter
import app.model.Playlist
import app.ui.picker.UriPickCallback
import app.ui.songs.AdListFragment
import app.util.SettingsStore
import app.viewmodels.PlaylistViewModel
import com.garrilin.R
import com.bumptech.glide.Glide
import music.sort.PlaylistSort

class PlaylistFragment : AdListFragment() {

    val viewModel: PlaylistViewModel by viewModels()
    /**
     * The adapter is built once with the fragment and outlives view recreation, so its view-bound
     * request manager is set per view and cleared in onDestroyView.
     */
    val adapter = PlaylistAdapter().apply {
        this.fragment = this@PlaylistFragment
    }
    var pendingImageUri: Uri? = null
    /**
     * Set by the set-photo menu action just before imagePicker is launched, so the picked image
     * can be matched to a playlist after the picker returns.
     */
    var selectedPlaylist: Playlist? = null
    private val sortSettings: PlaylistSort = PlaylistSort()
    /**
     * Activity result launchers must be registered before the fragment is created, which a field
     * initializer does.
     */
    val imagePicker: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent(), UriPickCallback(this))

    override fun getDefaultVisibility(): Int = View.VISIBLE

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_list_sorter, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the Glide manager tied to the destroyed view so the long-lived adapter does not
        // keep using it.
        adapter.requestManager = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_sort_order -> {
                // Each tap flips the order, for example from ascending to descending, and mirrors
                // the new state on the check mark.
                val descending = !sortSettings.isDescending
                sortSettings.isDescending = descending
                item.isChecked = descending
                onRelease()
                return true
            }

            R.id.menu_sort_name -> {
                // 10 means name and 11 the number of songs, as the playlist readers take them;
                // onPrepareOptionsMenu maps the same codes back to check marks.
                sortSettings.sortType = 10
                item.isChecked = true
                onRelease()
                return true
            }

            R.id.menu_sort_date -> {
                sortSettings.sortType = 11
                item.isChecked = true
                onRelease()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onMenuAction() {
        // A missing preference store or key counts as grid, so the first toggle from the default
        // stores false and switches to the list layout.
        val updated = !(SettingsStore.preferences?.getBoolean("playlists_in_grid", true) ?: true)
        adapter.compactMode = updated
        setupLayoutManager(updated, false)
        refreshAdapter()
        // The new mode is saved only after the layout and adapter are updated.
        SettingsStore.preferences?.edit()?.putBoolean("playlists_in_grid", updated)?.apply()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val orderToggle = menu.findItem(R.id.menu_sort_order)
        val sort = sortSettings
        orderToggle?.isChecked = sort.isDescending
        // Sort types other than 10 and 11 leave both sort items as the menu resource defines them.
        when (sort.sortType) {
            11 -> {
                val itemMenu = menu.findItem(R.id.menu_sort_date)
                itemMenu?.isChecked = true
            }

            10 -> {
                val itemMenu = menu.findItem(R.id.menu_sort_name)
                if (itemMenu != null) {
                    itemMenu.isChecked = true
                }
            }

            else -> {
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu get called for this fragment.
        setHasOptionsMenu(true)
        adapter.requestManager = Glide.with(this)
        val prefs =
            SettingsStore.preferences?.getBoolean("playlists_in_grid", true) ?: true
        adapter.compactMode = prefs
        setupLayoutManager(prefs, false)
        applyContentAdapter(adapter)
        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so updates never reach a dead view.
        viewModel.loadPlaylists(true, true, null)
            .observe(viewLifecycleOwner, CallbackObserver(PlaylistListUpdater(this)))
    }


    /**
     * Called after each sort change and by ToastCallback to ask the view model to reload.
     */
    override fun onRelease() {
        viewModel.loadPlaylists(true, true, null)
    }

    /**
     * Wraps a plain function as a LiveData Observer, so classes like PlaylistListUpdater and
     * RemoveThumbnailCallback can take results.
     */
    class CallbackObserver<T : Any>(private val callback: (T) -> Unit) : Observer<T> {
        override fun onChanged(value: T) {
            callback(value)
        }
    }
}
