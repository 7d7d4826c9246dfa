/*
 * Bottom sheet listing the bookmarks of one song, passed in its arguments under the key "song".
 * onCreate reads the song, and onCreateView builds the binding by hand, wires the list and
 * observes its own view model before requesting that song's bookmarks. FragmentListUpdater then
 * fills the adapter and toggles the empty state. The binding exists only between onCreateView and
 * onDestroyView, so code that uses it must run in that window. Choosing a bookmark plays it
 * against the song and dismisses the sheet.
 */
package app.bookmarks

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.adapter.BookmarkAdapter
import app.databinding.BottomSheetHost
import app.databinding.DualLinearBinding
import app.menu.dispatch.getParcelableCompat
import app.model.Bookmark
import app.model.Song
import app.recyclerview.LastItemScrollListener
import app.viewmodels.BookmarkViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BookmarkSheetFragment : BottomSheetDialogFragment(), BookmarkAdapter.BookmarkActionListener {

    var binding: BottomSheetHost? = null

    /**
     * Null when the arguments hold no song; in that case nothing is loaded, paged or played.
     */
    var song: Song? = null

    val viewModel: BookmarkViewModel by viewModels()

    val adapter = BookmarkAdapter()

    override fun onItemClick(bookmark: Bookmark) {
    }

    override fun onPlayClick(bookmark: Bookmark) {
        // The delete result goes to DeleteResultHandler, and only while this view is alive.
        viewModel.deleteBookmark(bookmark).observe(viewLifecycleOwner, FunctionObserver(DeleteResultHandler(this)))
    }

    override fun onEditClick(bookmark: Bookmark) {
    }

    override fun onMenuClick(bookmark: Bookmark) {
        // Without a song there is nothing to play the bookmark against, so the sheet stays open.
        if (this.song == null) {
            return
        }
        viewModel.playBookmark(bookmark, this.song!!)
        dismiss()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val arguments = arguments
        if (arguments != null) {
            this.song = arguments.getParcelableCompat("song", Song::class.java)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val viewInflate = layoutInflater.inflate(2131558517, viewGroup, false)
        // i holds the ID of the child currently being looked up, so the exception below names the
        // first missing child.
        var i = 2131362151
        val emptyStateView = ViewBindings.findChildViewById<View>(viewInflate, 2131362151)
        if (emptyStateView != null) {
            val emptyState = DualLinearBinding.bind(emptyStateView)
            i = 2131362605
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(viewInflate, 2131362605)
            if (recyclerView != null) {
                i = 2131362788
                val textView = ViewBindings.findChildViewById<TextView>(viewInflate, 2131362788)
                if (textView != null) {
                    // The binding is built only after all three children are found. The root must
                    // be a LinearLayout or the cast throws.
                    this.binding = BottomSheetHost(viewInflate as LinearLayout, emptyState, recyclerView, textView)
                    adapter.fragment = this
                    adapter.showDetails = false
                    // Only the empty-state text is set here; FragmentListUpdater decides when the
                    // empty state is shown.
                    emptyState.titleText.text = "No Bookmarks Found"
                    binding!!.emptyState.titleText.textSize = 17.0f
                    binding!!.recyclerView.layoutManager = LinearLayoutManager(requireContext())
                    binding!!.recyclerView.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
                    binding!!.recyclerView.addOnScrollListener(object : LastItemScrollListener() {
                        override fun onLastVisibleItemChanged(position: Int) {
                            // Paging needs the song, so with none the callback returns without
                            // loading. For example, a last visible position of 19 calls
                            // loadMore(19, song).
                            viewModel.loadMore(position, song ?: return)
                        }
                    })
                    binding!!.recyclerView.adapter = adapter
                    // A null song leaves the title blank.
                    binding!!.songTitle.text = song?.displayTitle
                    viewModel.bookmarks.observe(viewLifecycleOwner, FunctionObserver(FragmentListUpdater(this)))
                    // With no song nothing is requested, so the list keeps its initial state.
                    song?.let { viewModel.refreshBookmarks(it) }
                    val bottomSheetHost = this.binding!!
                    return bottomSheetHost.root
                }
            }
        }
        val resources = viewInflate.resources
        // Reached only when a required child is missing; getResourceName turns the recorded ID
        // into its resource name.
        throw NullPointerException("Missing required view with ID: " + resources.getResourceName(i))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The destroyed view is no longer held. Observers bound to viewLifecycleOwner stop first,
        // so the !! uses of binding in FragmentListUpdater are not reached afterward.
        this.binding = null
    }
}
