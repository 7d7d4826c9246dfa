package app.data

import android.content.ContentValues
import app.db.AppDatabase
import app.repository.PlaylistUpdate

/**
 * Writes user playlists: the create and rename forms of CreatePlaylistFragment.
 */
object PlaylistController {

    /**
     * Inserts a new playlist and returns its row id, or -1 when the insert fails.
     */
    fun createForm(name: String, description: String): Long {
        val values = ContentValues().apply {
            put("name", name)
            put("description", description)
        }
        return AppDatabase.SqlHelpers.instance.writableDatabase.insert("playlist", null, values)
    }

    /**
     * Renames the playlist and replaces its description; returns the number of rows changed.
     */
    fun updateForm(playlistId: Int, name: String, description: String): Int =
        PlaylistUpdate(playlistId, name, description).execute()
}
