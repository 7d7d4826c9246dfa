/*
 * Stores when a song was last played on the row matching its file id and source id, returning
 * whether any row changed.
 */
package app.repository

import android.content.ContentValues
import app.menu.dispatch.formatDate

internal class SongPlayedDateUpdate(
        private val playedDate: Long,
        private val fileId: String,
        private val sourceId: String
) {
    fun execute(): Boolean {
        // A zero timestamp is stored as an empty string rather than a formatted date.
        val songPlayedDate = if (playedDate != 0L) formatDate(playedDate, "yyyy-MM-dd HH:mm:ss") else ""
        val cv = ContentValues().apply {
            put("last_played_date", songPlayedDate)
        }
        val whereArgs = arrayOf(fileId, sourceId)
        return DatabaseRepository.writableDatabase().update("my_songs", cv,
                "file_id = ? AND source_id = ?", whereArgs) > 0
    }
}
