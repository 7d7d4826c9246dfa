package app.repository

import app.menu.dispatch.queryDatabase
import app.model.Playlist

internal class GetAllPlaylistInternalLambda(
    private val where: String?,
    private val orderBy: String?,
    private val loadDetails: Boolean
) {
    /**
     * Each playlist gets numsongs, its playlist_songs row count, from a correlated subquery; no
     * selection arguments are bound, so where must be complete SQL.
     */
    suspend operator fun invoke(): ArrayList<Playlist> {
        val list = arrayListOf<Playlist>()

        // Create an array of column names to include in the result
        val columns = arrayOf(
            "id",
            "name",
            "description",
            "(SELECT COUNT(*) FROM playlist_songs WHERE playlist_songs.playlist_id = playlist.id) as numsongs"
        )

        // Query the database
        queryDatabase(DatabaseRepository.readableDatabase(), "playlist", columns, where, null, null, orderBy, null)
            ?.use { c ->
                // Loop through results
                while (c.moveToNext()) {
                    // Rows that fail to load are skipped
                    val playlist = try {
                        Playlist.fromCursor(c, loadDetails)
                    } catch (e: Exception) {
                        null
                    }

                    if (playlist != null) {
                        // Add to list
                        list.add(playlist)
                    }
                }
            }

        // Empty when the query yields no cursor, no rows, or only rows that failed to load.
        return list
    }
}
