/*
 * Collects album art URIs for up to four songs in my_songs that share a parent_id and source_id.
 * Each matching row's file_id is turned into a URI with AppUtil.getAlbumArtUri, in cursor order.
 */
package app.repository

import android.net.Uri
import app.config.CursorUtils.getStringOrEmpty
import app.menu.dispatch.queryDatabase
import app.util.AppUtil

class DisplayArtworksQuery(
    private val parentId: String,
    private val sourceId: String
) {
    suspend operator fun invoke(
    ): ArrayList<Uri> {
        val list = ArrayList<Uri>()
        val projection = arrayOf(
            "file_id",
        )
        val selection =
            "parent_id = ? AND source_id = ?"
        val selectionArgs = arrayOf(parentId, sourceId)
        // The trailing null, null and "4" are grouping, order and limit, so with no order SQLite
        // decides which four rows come back.
        queryDatabase(
            DatabaseRepository.readableDatabase(), "my_songs", projection, selection, selectionArgs, null, null, "4"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val fileId = cursor.getStringOrEmpty("file_id")
                list.add(AppUtil.getAlbumArtUri(fileId, sourceId))
            }
        }
        // Empty when nothing matches or no cursor is returned.
        return list
    }
}
