/*
 * Shows the bookmark list on an AdListFragment base and routes adapter actions to its own view
 * model. onViewCreated wires the adapter, registers a local broadcast receiver and observes the
 * bookmark LiveData before the first refresh. onDestroyView undoes the receiver and the artwork
 * loader, so those steps stay paired. Sort choices live in a BookmarkSort object, and every change
 * triggers a fresh load. Tapping a bookmark fetches its song and opens a bottom sheet for it
 * through ActionHandler.
 */
package app.bookmarks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.viewModels
import app.adapter.BookmarkAdapter
import app.dialogs.BookmarkFragment
import app.menu.dispatch.registerLocalReceiver
import app.menu.dispatch.unregisterLocalReceiver
import app.model.Bookmark
import app.ui.songs.AdListFragment
import app.viewmodels.BookmarkViewModel
import com.bumptech.glide.Glide
import music.sort.BookmarkSort

class BookmarkListFragment : AdListFragment(), BookmarkAdapter.BookmarkActionListener {

    val viewModel: BookmarkViewModel by viewModels()

    val adapter = BookmarkAdapter()

    val sortPrefs = BookmarkSort()

    // Reloads the bookmarks when another screen announces a change
    val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.garrilin.broadcast.refresh_bookmarks" -> viewModel.refreshBookmarks(null)
            }
        }
    }

    override fun onItemClick(bookmark: Bookmark) {
        // Kind 0 makes ActionHandler open the bookmark sheet for the song this LiveData delivers.
        // Observing with viewLifecycleOwner stops delivery once the view is gone.
        viewModel.getSong(bookmark).observe(viewLifecycleOwner, FunctionObserver(ActionHandler(this, 0)))
    }

    override fun onPlayClick(bookmark: Bookmark) {
        viewModel.deleteBookmark(bookmark)
    }

    override fun onEditClick(bookmark: Bookmark) {
        val bookmarkFragment = BookmarkFragment()
        val bundle = Bundle()
        bundle.putParcelable("ARG_BOOKMARK", bookmark)
        bookmarkFragment.arguments = bundle
        bookmarkFragment.show(childFragmentManager, "AddDescriptionFragment")
    }

    override fun onMenuClick(bookmark: Bookmark) {
        viewModel.playBookmark(bookmark)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(2131689481, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the Glide request manager set in onViewCreated, so the adapter, which outlives the
        // view, keeps no reference to this view.
        adapter.artworkLoader = null
        val context = context
        if (context != null) {
            // Unregisters the receiver that onViewCreated registered, keeping registration paired
            // with the view lifecycle.
            context.unregisterLocalReceiver(refreshReceiver)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            2131362379 -> {
                // Flips the sort direction, so true becomes false and false becomes true, and
                // mirrors the new value in the checkable item.
                val ascending = !sortPrefs.isAscending
                sortPrefs.isAscending = ascending
                item.isChecked = ascending
            }
            2131362385 -> {
                sortPrefs.sortType = 1
                item.isChecked = true
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Only the two handled items reach this reload. Any other item returns early through the
        // superclass without reloading.
        viewModel.refreshBookmarks(null)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val menuItemFindItem = menu.findItem(2131362379)
        if (menuItemFindItem != null) {
            menuItemFindItem.isChecked = sortPrefs.isAscending
        }
        // The sort-type item is only ever set to checked here, because type 1 is the only sort
        // type this fragment assigns.
        if (sortPrefs.sortType == 1) {
            val menuItemFindItem2 = menu.findItem(2131362385)
            if (menuItemFindItem2 != null) {
                menuItemFindItem2.isChecked = true
            }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        adapter.showDetails = true
        adapter.fragment = this
        adapter.artworkLoader = Glide.with(this)
        setupLayoutManager(false, false)
        applyContentAdapter(adapter)
        val context = context
        if (context != null) {
            val intentFilter = IntentFilter().apply {
                addAction("com.garrilin.broadcast.refresh_bookmarks")
            }
            context.registerLocalReceiver(refreshReceiver, intentFilter)
        }
        // Bound to viewLifecycleOwner, so each recreated view gets one observer that is removed
        // along with that view.
        viewModel.bookmarks.observe(viewLifecycleOwner, FunctionObserver(BookmarkListConsumer(this)))
        // Passes null as the song, while the bookmark sheet passes its own song to the same call.
        viewModel.refreshBookmarks(null)
    }

    override fun onPositionChanged(position: Int) {
        // Forwards the position the list reports to loadMore, with null as the song, as in the
        // refresh calls.
        viewModel.loadMore(position, null)
    }

    override fun onRelease() {
        // Reloads through the same call that the refresh broadcast uses.
        viewModel.refreshBookmarks(null)
    }
}
