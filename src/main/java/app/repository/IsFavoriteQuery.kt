/*
 * Reports whether a song's my_songs row, matched on file_id and source_id, has is_favorite set to
 * 1.
 */
package app.repository

import app.config.CursorUtils.getIntOrDefault
import app.model.ArtworkSource

internal class IsFavoriteQuery(
    private val song: ArtworkSource
) {
    suspend operator fun invoke(
    ): Boolean {
        val columns = arrayOf(
            "is_favorite",
        )
        val selection =
            "file_id = ? AND source_id = ?"
        val selectionArgs = arrayOf(song.fileId, song.sourceId)
        var isfav = false
        DatabaseRepository.readableDatabase().query(
            "my_songs", columns, selection, selectionArgs, null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // The last matching row decides; with no match the result stays false.
                isfav = cursor.getIntOrDefault("is_favorite") == 1
            }
        }
        return isfav
    }
}
