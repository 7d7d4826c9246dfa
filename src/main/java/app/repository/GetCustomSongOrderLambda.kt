package app.repository

import app.db.AppDatabase
import app.config.CursorUtils.getIntOrDefault

/**
 * Get a playlist songs sort order
 */
internal class GetCustomSongOrderLambda(
    private val playlistId: Int,
    private val songId: String,
    private val songType: String
) {
    suspend operator fun invoke(): Int {
        val columns = arrayOf("song_order")
        // Stays 0 when the song is not in the playlist, so 0 also means not found.
        var order = 0

        val where = "playlist_id = ? AND song_id = ? AND song_type = ?"
        val whereArgs = arrayOf(
            playlistId.toString(),
            songId,
            songType
        )

        // Query the database
        AppDatabase.SqlHelpers.instance
            .readableDatabase
            .query("playlist_songs", columns, where, whereArgs, null, null, null)
            .use { c ->
                // Loop through results
                while (c.moveToNext()) {
                    // If several rows match, the last one read wins.
                    order = c.getIntOrDefault("song_order")
                }
            }

        return order
    }
}

/**
 * song_order of a song in a playlist, or 0 when the song is not in it.
 */
internal suspend fun getCustomSongOrder(playlistId: Int, songId: String, songType: String): Int =
    GetCustomSongOrderLambda(playlistId, songId, songType)()
