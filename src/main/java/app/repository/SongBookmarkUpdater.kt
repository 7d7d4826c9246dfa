package app.repository

import android.content.ContentValues
import app.model.Bookmark
import app.util.Logger2

/**
 * On success this returns the updated row count. On failure the error is logged and 0 is
 * returned.
 */
fun SongBookmarkUpdater(bookmark: Bookmark,
                        description: String): Int {
        val contentValues = ContentValues()
        contentValues.put("description", description)

        return try {
            // The bookmark is matched only by its id.
            val whereClause = "id = ?"
            val whereArgs = arrayOf(bookmark.id.toString())
            DatabaseRepository.writableDatabase().update(
                "song_bookmarks", contentValues,
                whereClause,
                whereArgs
            )
        } catch (e: Exception) {
            Logger2.logException(e)
            0
        }
    }
