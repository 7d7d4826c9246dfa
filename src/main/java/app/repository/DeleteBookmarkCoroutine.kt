package app.repository

import app.model.Bookmark
import app.util.Logger2

/**
 * Deletes a bookmark
 * @param bookmark a single bookmark to delete
 * @return the number of deleted rows, or [Unit] if the delete failed
 */
class DeleteBookmarkCoroutine(
    private val bookmark : Bookmark
) {

    suspend operator fun invoke() : Any {
        try {
            val selectionArgs = arrayOf(bookmark.id.toString())
            // Matches on the bookmark id alone; zero is returned when no row had that id.
            return DatabaseRepository.writableDatabase().delete("song_bookmarks", "id = ?", selectionArgs)
        }
        catch (e : Exception) {
            Logger2.logException(e)
            // Unit instead of a row count marks failure, so callers must check the type before
            // using the count.
            return Unit
        }
    }
}
