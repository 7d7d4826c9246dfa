/*
 * Finds the highest song_order stored in playlist_songs for one playlist; the result starts at 0
 * and is replaced by whatever the cursor holds.
 */
package app.repository

import app.config.CursorUtils.getIntOrDefault
import app.db.AppDatabase

fun MaxCustomSongOrderQuery(playListId: Int) : Int {
        var maxSongOrder = 0
        val tableName = "playlist_songs"
        // MAX collapses all matching rows into one, aliased max_order so getIntOrDefault can find
        // it by name.
        val columns = arrayOf(
            "MAX(" +
                    "song_order" +
                    ") as max_order"
        )
        val selection = "playlist_id = ?"
        val selectionArgs = arrayOf(playListId.toString())
        val groupBy: String? = null
        val having: String? = null
        val orderBy: String? = null
        val cursor = AppDatabase.SqlHelpers.instance
            .readableDatabase.query(
                tableName,
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy
            )

        // use closes the cursor even if reading fails.
        cursor.use {
            while (cursor.moveToNext()) {
                maxSongOrder = cursor.getIntOrDefault(
                    "max_order"
                )

            }
        }
        return maxSongOrder
    }
