/*
 * Turns a LiveData result into an action picked by a kind number fixed at construction. The target
 * is cast to the type that kind expects, so a mismatched target and kind fail with a
 * ClassCastException when invoked.
 */
package app.bookmarks

import android.os.Bundle
import app.cast.WebServer
import app.model.Song

// Kind 0 opens the bookmark sheet of the loaded song, any other kind resets the server state.
class ActionHandler(private val target: Any, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val fragment = target as BookmarkListFragment
                // A null value passes the nullable cast and then fails at !!, so a missing song
                // throws instead of opening an empty sheet.
                val song = (value as Song?)!!
                val sheetFragment = BookmarkSheetFragment()
                val bundle = Bundle()
                bundle.putParcelable("song", song)
                sheetFragment.arguments = bundle
                sheetFragment.show(fragment.childFragmentManager, "SongBookmarkFragment")
            }
            else -> {
                val server = target as WebServer
                server.ready = false
                server.job = null
            }
        }
    }
}
