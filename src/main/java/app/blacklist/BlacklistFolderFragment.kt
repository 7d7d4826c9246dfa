package app.blacklist

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.adapter.TrackListAdapter
import app.menu.FolderPopupMenu
import app.model.Folder
import app.ui.songs.AdListFragment
import app.viewmodels.FolderViewModel
import app.viewmodels.requestBlacklist
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch

/**
 * Shows the blacklisted folders, filtered by the pager's search query.
 */
class BlacklistFolderFragment : AdListFragment(),
    SearchView.OnQueryTextListener, TrackListAdapter.TrackClickListener {

    private val viewModel: FolderViewModel by viewModels()

    val adapter = TrackListAdapter()
    var folders: ArrayList<Folder> = arrayListOf()

    /**
     * Set up the folder list, observe the blacklisted folders and start loading them.
     */
    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)

        setupLayoutManager(false, false)
        adapter.requestManager = Glide.with(this@BlacklistFolderFragment)
        adapter.highlightEnabled = true
        adapter.downloadHelper = this
        applyContentAdapter(adapter)

        viewModel.folders.observe(viewLifecycleOwner) {
            // Keep the unfiltered list here, so that clearing the query can restore it without
            // reloading.
            folders = it
            adapter.tracks = folders
            adapter.notifyDataSetChanged()
        }

        reloadSongs()
    }

    /**
     * Clear the adapter's request manager when the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is a fragment property and outlives the view, so drop the loader that was
        // bound in onViewCreated.
        adapter.requestManager = null
    }

    /**
     * Filter blacklisted folders by name as the user types in the search view.
     */
    override fun onQueryTextChange(query: String?): Boolean {
        // Null, empty or whitespace-only queries all show the full folder list.
        if (query.isNullOrBlank()) {
            adapter.tracks = folders
            adapter.notifyDataSetChanged()
            return true
        }

        // This is a case-insensitive substring match, so "rock" matches "Classic Rock". Filtering
        // builds a new list, so `folders` is never changed.
        adapter.tracks = ArrayList(folders.filter {
            it.name.contains(query, ignoreCase = true)
        })
        adapter.notifyDataSetChanged()
        return true
    }

    /**
     * Handle the search submission by delegating to text change filtering.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return onQueryTextChange(query)
    }

    /**
     * Cancel the current job and load all blacklisted folders.
     */
    fun reloadSongs() {
        // Cancel the previous load first, so repeated reloads never run side by side.
        viewModel.job?.cancel()
        viewModel.job = viewModel.viewModelScope.launch {
            viewModel.requestBlacklist()
        }
    }

    /**
     * Show the folder popup menu when a folder's menu button is clicked.
     */
    override fun onTrackAction(folder: Folder) {
        val menu = FolderPopupMenu(requireContext(), viewModel)
        // Launched in lifecycleScope, so the work is cancelled if the fragment is destroyed.
        lifecycleScope.launch {
            menu.show(folder)
        }
    }
}
