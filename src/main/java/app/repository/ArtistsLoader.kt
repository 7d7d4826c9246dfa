/*
 * Builds one Artist per artist-column group in my_songs, using the caller's selection without
 * bound arguments, the sort order and the limit. Each group carries its song count, its distinct
 * album count and the image_url of the artist_info row with the same name.
 */
package app.repository

import app.menu.dispatch.queryDatabase
import app.model.Artist

class ArtistsLoader(
    private val selection: String?,
    private val sortOrder: String?,
    private val limit: String?
) {
    suspend fun load(): ArrayList<Artist> {
        val artists = ArrayList<Artist>()
        // Each flag is 1 only if every song in the group has it set: is_favorite values 1, 1, 0
        // give MIN 0, so artistIsFavorite is 0.
        val projection = arrayOf(
            "file_id", "source_id",
            ArtistColumnHelper.artistColumn, "count(file_id) as numsongs", "count(distinct album) as numalbums",
            """
            (SELECT image_url FROM artist_info 
            WHERE artist_info.name = my_songs.${ArtistColumnHelper.artistColumn}) 
            AS artist_image
        """.trimIndent(),
            """CASE 
WHEN MIN(is_downloaded) = 1 THEN 1
ELSE 0
END AS artistIsDownloaded""",
            """CASE 
WHEN MIN(is_favorite) = 1 THEN 1
ELSE 0
END AS artistIsFavorite""",
            """CASE 
WHEN MIN(is_blacklisted) = 1 THEN 1
ELSE 0
END AS artistIsBlacklisted"""
        )

        val db = DatabaseRepository.readableDatabase()

        queryDatabase(
            db, "my_songs", projection, selection, null, groupBy = ArtistColumnHelper.artistColumn, orderBy = sortOrder, limit = limit
        )
            ?.use { cursor ->
                while (cursor.moveToNext()) {
                    artists.add(Artist.ArtistCursorFactory.fromCursor(cursor))
                }
            }

        return artists
    }
}
