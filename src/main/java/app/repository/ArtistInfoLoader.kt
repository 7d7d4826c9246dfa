/*
 * Reads the artist_info row whose name equals the given artist name and rebuilds it as
 * TrackMetadata. If no row matches or the query yields no cursor, load returns null.
 */
package app.repository

import app.config.CursorUtils.getLongOrDefault
import app.config.CursorUtils.getStringOrEmpty
import app.db.AppDatabase
import app.menu.dispatch.queryDatabase
import discogs.model.TrackMetadata

class ArtistInfoLoader(private val artistName: String) {
    suspend fun load(): TrackMetadata? {
        var result: TrackMetadata? = null
        val projection = arrayOf("id", "resource_id", "source_id", "name", "real_name", "profile", "image_url")
        val selectionArgs = arrayOf(artistName)

        val db = AppDatabase.SqlHelpers.instance.readableDatabase
        queryDatabase(db, "artist_info", projection, "name = ?", selectionArgs, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val resourceId = cursor.getLongOrDefault("resource_id")
                val name = cursor.getStringOrEmpty("name")
                val realName = cursor.getStringOrEmpty("real_name")
                val profile = cursor.getStringOrEmpty("profile")
                val imageUrl = cursor.getStringOrEmpty("image_url")

                // The stored image URL becomes the only cover, and the other fields get empty
                // strings and zeros.
                result = TrackMetadata(resourceId, name, realName, profile,
                    "", listOf(TrackMetadata.TrackMetadataCover("", 0, 0, imageUrl, "", ""))
                )
            }
        }

        return result
    }
}
