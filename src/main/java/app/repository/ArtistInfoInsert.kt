/*
 * Writes one artist_info row from the given fields, replacing any row it clashes with, and returns
 * the row id, which SQLiteDatabase.replace gives as -1 on error.
 */
package app.repository

import android.content.ContentValues
import app.db.AppDatabase

class ArtistInfoInsert(
    private val resourceId: Long,
    private val name: String,
    private val realName: String,
    private val profile: String,
    private val imageUrl: String?
) {
    suspend operator fun invoke(
    ): Long {
        val values = ContentValues().apply {
            put("resource_id", resourceId)
            put("source_id", "discogs")
            put("name", name)
            put("real_name", realName)
            put("profile", profile)
            // A null image URL stays out of the row rather than being stored as null.
            imageUrl?.let {
                // A URL ending in spacer.gif, in any letter case, is left out as well.
                if (!it.endsWith("spacer.gif", true))
                    put("image_url", it)
            }
        }
        val id = AppDatabase.SqlHelpers.instance.writableDatabase.replace(
            "artist_info",
            null,
            values
        )
        return id
    }
}
