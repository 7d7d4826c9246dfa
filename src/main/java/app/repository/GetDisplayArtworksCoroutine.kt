/*
 * Looks up at most four songs in my_songs that match the caller's raw SQL selection and ordering.
 * It maps each song's file and source id to an album art Uri and keeps the rows in query order.
 */
package app.repository

import android.net.Uri
import app.config.CursorUtils.getStringOrEmpty
import app.menu.dispatch.queryDatabase
import app.util.AppUtil

class GetDisplayArtworksCoroutine(
    private val selection : String,
    private val orderBy : String
) {

    suspend operator fun invoke() : ArrayList<Uri> {

        val mResults = ArrayList<Uri>()

        /* Run the query using the modified parameters */
        val projection = arrayOf(
            "file_id",
            "source_id",
        )

        /* At most four artworks are returned */
        val data = queryDatabase(
            DatabaseRepository.readableDatabase(),
            "my_songs",
            projection,
            selection,
            null,
            null, orderBy, "4")

        // A null cursor leaves the list empty rather than failing, and use closes the cursor once
        // it has been read.
        data?.use { cursor ->
            while (cursor.moveToNext()) {
                val fileId = cursor.getStringOrEmpty("file_id")
                val sourceId = cursor.getStringOrEmpty("source_id")
                mResults.add(AppUtil.getAlbumArtUri(fileId, sourceId))
            }
        }

        return mResults
    }
}
