/*
 * Inserts one bookmark into song_bookmarks and returns the new row id. The values are built first
 * and the insert runs inside try, so an exception is logged through Logger2 and control falls
 * through to -1.
 */
package app.repository

import android.content.ContentValues
import app.model.Bookmark
import app.util.Logger2

internal class SongBookmarkInsert(
   private val bookmark: Bookmark
) {
    suspend operator fun invoke(
    ): Long {
        ContentValues().apply {
            put("file_id", bookmark.fileId)
            put("source_id", bookmark.sourceId)
            // A null description is not put, so this insert sets no value for that column.
            bookmark.description?.let {
                put("description", it)
            }
            put("position", bookmark.position)
        }.also {
            try {
                return DatabaseRepository.writableDatabase().insert(
                    "song_bookmarks",
                    null,
                    it
                )
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        }
        // -1, as insert() gives for a failed insert, also means an exception was caught and logged.
        return -1L
    }

}
