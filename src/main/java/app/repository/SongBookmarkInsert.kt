package app.repository

import android.content.ContentValues
import app.model.Bookmark
import app.util.Logger2

private class SongBookmarkInsert(
   private val bookmark: Bookmark
) {
    suspend operator fun invoke(
    ): Any? {
        ContentValues().apply {
            put("file_id", bookmark.fileId)
            put("source_id", bookmark.sourceId)
            bookmark.description?.let {
                put("description", it)
            }
            put("position", bookmark.position)
        }.also {
            try {
                // insert() returns the new row id, or -1 when it fails without throwing.
                return DatabaseRepository.writableDatabase().insert(
                    "song_bookmarks",
                    null,
                    it
                )
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        }
        // Unit, rather than a row id, means an exception was caught and logged.
        return Unit
    }

}
