package app.repository

import android.content.ContentValues
import app.model.ArtworkSource

/**
 * Rename a song
 */
internal class RenameSongLambda(
    private val songKey: ArtworkSource,
    private val fileName: String,
) {
    suspend operator fun invoke(): Boolean {
        // Construct the WHERE clause for the update
        val whereClause = "file_id = ? AND source_id = ?"
        val whereArgs = arrayOf(songKey.fileId, songKey.sourceId)

        // Create a ContentValues object to hold the values to be updated
        val contentValues = ContentValues().apply {
            // Only file_name changes; other columns keep their values.
            put("file_name", fileName)
        }

        val rowsAffected = DatabaseRepository.writableDatabase().update(
            "my_songs",
            contentValues,
            whereClause,
            whereArgs
        )

        // True only if a my_songs row matched both file_id and source_id; an unknown song leaves
        // the table unchanged.
        return rowsAffected > 0
    }
}
