/*
 * Reports whether a song's my_songs row, matched on file_id and source_id, has is_blacklisted
 * equal to 1.
 */
package app.repository

import app.config.CursorUtils.getIntOrDefault
import app.model.ArtworkSource

internal class IsBlacklistedQuery(
    private val song: ArtworkSource
) {
    suspend operator fun invoke(
    ): Boolean {
        val columns = arrayOf(
            "is_blacklisted",
        )
        val selection =
            "file_id = ? AND source_id = ?"
        val selectionArgs = arrayOf(song.fileId, song.sourceId)
        var isBlacklisted = false
        DatabaseRepository.readableDatabase().query(
            "my_songs",
            columns,
            selection,
            selectionArgs,
            null,
            null,
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // With several matching rows the last one read decides; any value other than 1
                // counts as not blacklisted, and no rows leave false.
                isBlacklisted = cursor.getIntOrDefault("is_blacklisted") == 1
            }
        }
        return isBlacklisted
    }
}
