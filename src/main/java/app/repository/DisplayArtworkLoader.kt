/*
 * Collects album-art Uris used as display artwork for a playlist id. Ids -2 and -1 switch to the
 * IO dispatcher and pass a where clause and sort order over play statistics to
 * GetDisplayArtworksCoroutine, whose returned function is invoked at once. Every other id reads
 * song id and type pairs from playlist_songs and turns each pair into a Uri through
 * AppUtil.getAlbumArtUri.
 */
package app.repository

import android.net.Uri
import app.config.CursorUtils.getStringOrEmpty
import app.menu.dispatch.queryDatabase
import app.util.AppUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DisplayArtworkLoader(playListId: Int) : List<Uri> {
    return when (playListId) {
        -2 -> withContext(Dispatchers.IO) {
            // Songs never played are left out, and the most played come first.
            val sqlWhereClause = "played_count != 0"
            val sortOrder = "played_count DESC"
            GetDisplayArtworksCoroutine(sqlWhereClause, sortOrder)()
        }
        -1 -> withContext(Dispatchers.IO) {
            // Rows with an empty last_played_date are excluded, and the newest come first.
            val sqlWhereClause = "last_played_date != ''"
            val sortOrder = "last_played_date DESC"
            GetDisplayArtworksCoroutine(sqlWhereClause, sortOrder)()
        }
        else -> {
            val uriList: MutableList<Uri> = ArrayList()

            val TABLE_NAME = "playlist_songs"
            val COLUMN_NAMES = arrayOf(
                "song_id",
                "song_type"
            )
            val SQL_SELECTION = "playlist_id = ?"
            val SQL_SELECTION_ARGS = arrayOf(playListId.toString())
            val SQL_GROUP_BY = null

            val SQL_ORDER_BY = null
            // At most four rows are read, and with no ORDER BY the database picks which four.
            val LIMIT = "4"
            val cursor = queryDatabase(
                DatabaseRepository.readableDatabase(),
                TABLE_NAME,
                COLUMN_NAMES,
                SQL_SELECTION,
                SQL_SELECTION_ARGS,
                SQL_GROUP_BY,
                SQL_ORDER_BY,
                LIMIT
            )

            // A null cursor yields an empty list.
            cursor?.use {
                while (cursor.moveToNext()) {
                    val SONG_ID = cursor.getStringOrEmpty("song_id")
                    val SONG_TYPE = cursor.getStringOrEmpty("song_type")

                    val builder = AppUtil.getAlbumArtUri(SONG_ID, SONG_TYPE)
                    uriList.add(builder)
                }
            }

            uriList
        }
    }
}
