/*
 * Sets a song's last modified date, formatted as "yyyy-MM-dd HH:mm:ss", on the row matching both
 * its file id and its source id.
 */
package app.repository

import android.content.ContentValues
import app.menu.dispatch.formatDate

internal class SongModifiedDateUpdate(
        private val fileId: String,
        private val sourceId: String,
        private val modifiedTime: Long
) {
    fun execute(): Boolean {
        val cv = ContentValues().apply {
            put("last_modified_date", formatDate(modifiedTime, "yyyy-MM-dd HH:mm:ss"))
        }
        val whereArgs = arrayOf(fileId, sourceId)
        // True when at least one row matched.
        return DatabaseRepository.writableDatabase().update("my_songs", cv,
                "file_id = ? AND source_id = ?", whereArgs) > 0
    }
}
