/*
 * Pushes each bookmark list the view model emits into the list fragment's adapter and redraws
 * every row.
 */
package app.bookmarks

import app.model.Bookmark

class BookmarkListConsumer(private val fragment: BookmarkListFragment) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        @Suppress("UNCHECKED_CAST")
        val list = value as ArrayList<Bookmark>
        fragment.adapter.bookmarks = list
        fragment.adapter.notifyDataSetChanged()
    }
}
