/*
 * Writes is_blacklisted as 1 or 0 on the my_songs row matching fileId and sourceId.
 */
package app.repository

import android.content.ContentValues

/**
 * Set if a song is blacklisted
 */
internal class SetBlacklistLambda(
    private val fileId: String,
    private val sourceId: String,
    private val blacklisted: Boolean,
) {
    suspend operator fun invoke(): Boolean {
        val values = ContentValues().apply {
            put("is_blacklisted", if (blacklisted) 1 else 0)
        }

        val rowsAffected = DatabaseRepository.writableDatabase().update(
            "my_songs",
            values,
            "file_id = ? AND source_id = ?",
            arrayOf(fileId, sourceId)
        )

        // True only when at least one row matched, so an unknown song gives false.
        return rowsAffected > 0
    }
}
