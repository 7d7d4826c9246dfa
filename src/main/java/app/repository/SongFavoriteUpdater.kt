/*
 * Sets is_favorite for the song matched by file_id and source_id, and returns true when at least
 * one row changed.
 */
package app.repository

import android.content.ContentValues

fun SongFavoriteUpdater(isFavorite: Int,
                        songId: String,
                        songType: String) : Boolean {
        // Any value other than 0 or 1 throws IllegalArgumentException before any update runs.
        if(isFavorite.let { it != 0 && it != 1 }) {
            throw IllegalArgumentException("isFavorite = $isFavorite")
        }

        val contentValues = ContentValues()
        contentValues.put("is_favorite", isFavorite)

        val whereClause = "file_id = ?" +
                " AND " +
                "source_id = ?"
        val whereArgs = arrayOf(songId, songType)
        return DatabaseRepository.writableDatabase().update(
            "my_songs", contentValues,
            whereClause,
            whereArgs
        ) > 0
    }
