/*
 * Looks up the my_songs id for a file_id and source_id pair.
 */
package app.repository

import app.config.CursorUtils.getIntOrDefault
import app.menu.dispatch.queryDatabase

class SongIdLoader(private val fileId: String, private val sourceId: String) {
    suspend fun load(): Int {
        // Returns -1 when nothing matches. When several rows match, the last row read wins.
        var songId = -1

        queryDatabase(DatabaseRepository.readableDatabase(),
            "my_songs", arrayOf("id"), "file_id = ? AND source_id = ?", arrayOf(fileId, sourceId), null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    songId = cursor.getIntOrDefault("id")
                }
            }

        return songId
    }
}
