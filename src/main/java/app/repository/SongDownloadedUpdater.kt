/*
 * Sets is_downloaded to 1 or 0 on the my_songs row matching both file_id and source_id, and
 * returns true only when the update changed at least one row.
 */
package app.repository

import android.content.ContentValues

fun SongDownloadedUpdater(songId: String,
                          songType: String,
                          isDownloaded: Boolean) : Boolean {
        val contentValues = ContentValues()
        contentValues.put("is_downloaded", if(isDownloaded) 1 else 0)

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
