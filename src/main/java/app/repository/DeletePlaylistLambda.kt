/*
 * Deletes a playlist row by id, then its playlist_songs rows.
 */
package app.repository

import app.db.AppDatabase

/**
 * Delete a playlist
 */
internal class DeletePlaylistLambda(
    private val playlistId: Int
) {
    /**
     * Returns only the playlist_songs count, so an empty playlist yields 0 even when its row was
     * deleted.
     */
    suspend operator fun invoke(): Int {
        // Delete playlist
        AppDatabase.SqlHelpers.instance
            .writableDatabase
            .delete("playlist", "id = ?", arrayOf(playlistId.toString()))

        // Delete all songs in playlist
        return AppDatabase.SqlHelpers.instance
            .writableDatabase
            .delete("playlist_songs", "playlist_id = ?", arrayOf(playlistId.toString()))
    }
}
