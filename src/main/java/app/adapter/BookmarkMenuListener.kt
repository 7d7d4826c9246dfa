/*
 * Opens a bottom-sheet menu for a detailed bookmark row, reading the row's position when the click
 * happens so the bookmark matches the adapter's current list.
 */
package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.menu.BottomSheetMenuDialog
import app.util.AppUtil
import com.garrilin.R

class BookmarkMenuListener(
    private val adapter: BookmarkAdapter,
    private val holder: BookmarkAdapter.DetailedBookmarkViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        val index = holder.bindingAdapterPosition
        // NO_POSITION means the holder is no longer bound to an item; getOrNull also ignores an
        // index past the end of the list.
        if (index == RecyclerView.NO_POSITION) return

        val bookmark = adapter.bookmarks.getOrNull(index) ?: return

        val context = v.context ?: return
        BottomSheetMenuDialog(context).apply {
            title = bookmark.fileTitle ?: AppUtil.formatDuration(bookmark.position)
            inflateMenu(R.menu.bookmark_menu)
            // Menu selections go to a listener holding the adapter and this bookmark.
            listener = MenuItemSelectListener(adapter, bookmark)
            show()
        }
    }
}
