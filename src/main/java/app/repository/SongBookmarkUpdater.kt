package app.repository

import android.content.ContentValues
import app.model.Bookmark
import app.util.Logger2

/**
 * On success this returns the updated row count. On failure it returns the catch block's value,
 * not a count.
 */
fun SongBookmarkUpdater(bookmark: Bookmark,
                        description: String): Any {
        val contentValues = ContentValues()
        contentValues.put("description", description)

        return try {
            // The bookmark is matched only by its id.
            val whereClause = "id = ?"
            val whereArgs = arrayOf(bookmark.id.toString())
            DatabaseRepository.getInstance().writableDatabase.update(
                "song_bookmarks", contentValues,
                whereClause,
                whereArgs
            )
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }
