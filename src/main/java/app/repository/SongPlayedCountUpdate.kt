/*
 * Stores a song's played count on the row matching its file id and source id, returning true when
 * any row matched.
 */
package app.repository

import android.content.ContentValues

internal class SongPlayedCountUpdate(
        private val fileId: String,
        private val sourceId: String,
        private val playedCount: Long
) {
    fun execute(): Boolean {
        val cv = ContentValues().apply {
            // The given count replaces the stored value.
            put("played_count", playedCount)
        }
        val whereArgs = arrayOf(fileId, sourceId)
        return DatabaseRepository.writableDatabase().update("my_songs", cv,
                "file_id = ? AND source_id = ?", whereArgs) > 0
    }
}
