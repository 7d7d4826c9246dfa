/*
 * Renames a playlist and rewrites its description in the playlist table, returning how many rows
 * the update changed.
 */
package app.repository

import android.content.ContentValues
import app.db.AppDatabase

internal class PlaylistUpdate(
        private val playlistId: Int,
        private val name: String,
        private val description: String
) {
    fun execute(): Int {
        val contentValues = ContentValues().apply {
            put("name", name)
            put("description", description)
        }
        // Zero means no playlist had that id.
        return AppDatabase.SqlHelpers.instance.writableDatabase.update("playlist", contentValues, "id = ?", arrayOf(playlistId.toString()))
    }
}
