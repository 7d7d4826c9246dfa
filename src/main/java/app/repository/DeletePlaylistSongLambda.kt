/*
 * Removes one song, matched by fileId and sourceId, from a playlist and closes the gap in
 * song_order. Ids -1 and -2 instead reset the song's played date or played count on the IO
 * dispatcher. Otherwise the renumbering and the delete share one transaction, and any exception is
 * logged and yields false.
 */
package app.repository

import app.db.AppDatabase
import app.model.Song
import app.util.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Remove a song from a playlist
 */
internal class DeletePlaylistSongLambda(
    private val playlistId: Int,
    private val song: Song
) {
    suspend operator fun invoke(): Boolean {
        val fileId = song.fileId
        val sourceId = song.sourceId

        // Playlist id -1: reset the song's played date
        if (playlistId == -1) {
            return withContext(Dispatchers.IO) {
                SongPlayedDateUpdate(0, fileId, sourceId).execute()
            }
        }

        // Playlist id -2: reset the song's played count
        if (playlistId == -2) {
            return withContext(Dispatchers.IO) {
                ResetPlayedCountLambda(fileId, sourceId)()
            }
        }

        try {
            val db = AppDatabase.SqlHelpers.instance.writableDatabase
            db.beginTransaction()

            try {
                // This must run before the delete, because the subquery reads the removed song's
                // own song_order. For example, removing order 3 shifts 4 and 5 down to 3 and 4.
                db.execSQL(
                    """
                    UPDATE playlist_songs SET song_order = song_order - 1 
                    WHERE playlist_id = ?
                    AND song_order > (SELECT song_order FROM playlist_songs ps 
                    WHERE ps.playlist_id = ? AND ps.song_id = ? AND ps.song_type = ?)
                """,
                    arrayOf(playlistId, playlistId, fileId, sourceId)
                )

                db.execSQL(
                    """
                    DELETE FROM playlist_songs WHERE playlist_id = ? 
                    AND song_id = ? AND song_type = ?
                """,
                    arrayOf(playlistId, fileId, sourceId)
                )

                db.setTransactionSuccessful()
                return true
            } finally {
                // Runs in every case; if setTransactionSuccessful was not reached, both statements
                // are rolled back.
                db.endTransaction()
            }
        } catch (e: Exception) {
            Logger2.logError("PlaylistRepository", e)
            return false
        }
    }
}
