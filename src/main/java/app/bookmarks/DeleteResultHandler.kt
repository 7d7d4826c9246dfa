package app.bookmarks

/**
 * Reloads the sheet's bookmarks once a bookmark of its song was deleted (a true result).
 */
class DeleteResultHandler(private val fragment: BookmarkSheetFragment) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        if (value != true) return
        // The sheet may be gone by the time the delete finishes.
        if (!fragment.isAdded) return
        val song = fragment.song ?: return
        fragment.viewModel.refreshBookmarks(song)
    }
}
