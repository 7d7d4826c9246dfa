/*
 * Pushes each bookmark list into the sheet's adapter and switches between the list and the empty
 * state. It dereferences the binding with !!, so it must run only while the sheet's view exists,
 * which its view-lifecycle-bound observation ensures.
 */
package app.bookmarks

import android.view.View
import app.model.Bookmark

class FragmentListUpdater(private val fragment: BookmarkSheetFragment) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val list = value as ArrayList<Bookmark>
        fragment.adapter.bookmarks = list
        fragment.adapter.notifyDataSetChanged()
        // Show the empty state instead of the list when there are no bookmarks
        if (list.isEmpty()) {
            fragment.binding!!.recyclerView.visibility = View.GONE
            fragment.binding!!.emptyState.root.visibility = View.VISIBLE
        } else {
            fragment.binding!!.recyclerView.visibility = View.VISIBLE
            fragment.binding!!.emptyState.root.visibility = View.GONE
        }
    }
}
