/*
 * Moves one song in a playlist to another song's position by rewriting song_order. Both order
 * values are fetched on the IO dispatcher through GetCustomSongOrderLambda. Two updates then run
 * in one write transaction: the first shifts the songs in between by one step, and the second
 * gives the moved song the target value. Any exception, including a failed check, is logged and
 * turns into false.
 */
package app.repository

import app.db.AppDatabase
import app.model.Song
import app.util.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles moving songs in a playlist. It updates the "song_order" column
 * for all the items in the list which are between from and to positions and then the moved
 * item is updated later
 */
suspend fun PlaylistSongMover(playListId: Int, fromSong: Song, toSong: Song): Boolean {
    var songId: String = fromSong.fileId
    var songType: String = fromSong.sourceId
    try {
        var fromSongOrderValue: Int = withContext(Dispatchers.IO) {
            GetCustomSongOrderLambda(playListId, fromSong.fileId, fromSong.sourceId)()
        }
        // A zero order value throws IllegalStateException, which the outer catch turns into false
        // before anything is written.
        check(fromSongOrderValue != 0) { "fromPosition is 0" }
        var toSongOrderValue: Int = withContext(Dispatchers.IO) {
            GetCustomSongOrderLambda(playListId, toSong.fileId, toSong.sourceId)()
        }
        check(toSongOrderValue != 0) { "toPosition is 0" }

        val db = AppDatabase.SqlHelpers.instance.writableDatabase
        db.beginTransaction()
        // Example: moving order 5 to 2 raises rows 2, 3 and 4 to 3, 4 and 5, while moving 2 to 5
        // lowers 3, 4 and 5 to 2, 3 and 4; the row at the from value is excluded, so only the
        // second update touches it.
        try {
            // Update the "song_order" column, by incrementing or decrementing for the remaining items in the list
            db.execSQL(
                " WITH cte AS (SELECT song_order"
                        + ", song_order current_index"
                        + ", " + toSongOrderValue + " new_index "
                        + " FROM playlist_songs WHERE song_order"
                        + " = " + fromSongOrderValue + " AND playlist_id = " + playListId
                        + ") "
                        + " UPDATE playlist_songs SET song_order"
                        + " = song_order + "
                        + " CASE "
                        + " WHEN (SELECT current_index FROM cte) > (SELECT new_index FROM cte) THEN 1 "
                        + " ELSE -1 "
                        + " END"
                        + " WHERE song_order <> (SELECT song_order"
                        + " FROM cte) "
                        + " AND playlist_id = " + playListId
                        + " AND song_order BETWEEN "
                        + " min((SELECT current_index FROM cte), (SELECT new_index FROM cte))"
                        + " AND"
                        + " max((SELECT current_index FROM cte), (SELECT new_index FROM cte))"
            )

            // Update the moved item
            db.execSQL(
                ("UPDATE playlist_songs"
                        + " SET song_order = ?"
                        + " WHERE playlist_id = ?"
                        + " AND "
                        + "song_id = ? "
                        + "AND song_type = ?"),
                arrayOf<Any>(
                    toSongOrderValue,
                    playListId,
                    songId,
                    songType
                )
            )
            db.setTransactionSuccessful()
        } finally {
            // Without setTransactionSuccessful the shift is rolled back, so a failed second update
            // never leaves two songs sharing a value.
            db.endTransaction()
        }
        return true
    } catch (e: Exception) {
        Logger2.logError("PlaylistRepository", e)
    }
    return false
}
