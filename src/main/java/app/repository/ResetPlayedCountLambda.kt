/*
 * Sets played_count to 0 on the my_songs row matching fileId and sourceId.
 */
package app.repository

import android.content.ContentValues

/**
 * Reset play count for a song
 */
internal class ResetPlayedCountLambda(
    private val fileId: String,
    private val sourceId: String
) {
    suspend operator fun invoke(): Boolean {
        val values = ContentValues().apply {
            put("played_count", 0)
        }

        val rowsAffected = DatabaseRepository.writableDatabase().update(
            "my_songs",
            values,
            "file_id = ? AND source_id = ?",
            arrayOf(fileId, sourceId)
        )

        // False when no row matched, such as an unknown fileId and sourceId pair.
        return rowsAffected > 0
    }
}
