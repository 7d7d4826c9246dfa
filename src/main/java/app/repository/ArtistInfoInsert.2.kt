package app.repository

import android.content.ContentValues
import app.db.AppDatabase

private class ArtistInfoInsert(
    private val resourceId: Long,
    private val name: String,
    private val realName: String? = null,
    private val profile: String? = null,
    private val imageUrl: String? = null
) {
    suspend operator fun invoke(
    ): Long {
        val values = ContentValues().apply {
            put("resource_id", resourceId)
            put("source_id", "discogs")
            put("name", name)
            // Null optional fields stay out of the row rather than being stored as null.
            realName?.let { put("real_name", it) }
            profile?.let { put("profile", it) }
            imageUrl?.let {
                if (!l7.n_2.k(it, "spacer.gif", true))
                    put("image_url", it)
            }
        }
        // replace() drops any row that conflicts on a unique key before inserting. It returns the
        // new row id, or -1 on failure.
        val id = AppDatabase.SqlHelpers.getInstance().writableDatabase.replace(
            "artist_info",
            null,
            values
        )
        return id
    }
}
