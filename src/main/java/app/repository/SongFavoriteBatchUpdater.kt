/*
 * Sets is_favorite on every my_songs row whose id appears in songIds, using the IN clause from
 * DatabaseRepository.buildInClause, and returns true when at least one row changed.
 */
package app.repository

import android.content.ContentValues

fun SongFavoriteBatchUpdater(isFavorite: Int,
                             songIds: ArrayList<String>) : Boolean {
        // Only 0 and 1 pass this check.
        if(isFavorite.let { it != 0 && it != 1 }) {
            throw IllegalArgumentException("isFavorite = $isFavorite")
        }

        val contentValues = ContentValues()
        contentValues.put("is_favorite", isFavorite)

        val whereClause = "id IN " + DatabaseRepository.buildInClause(songIds)
        val whereArgs: Array<String>? = null
        return DatabaseRepository.writableDatabase().update(
            "my_songs", contentValues,
            whereClause,
            whereArgs
        ) > 0
    }
