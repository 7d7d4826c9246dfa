/*
 * Deletes artist_info rows for one name, or all rows when the name is null, and returns the
 * deleted count.
 */
package app.repository

import app.db.AppDatabase

suspend fun clearArtistInfo(artistName: String?): Int {
    return AppDatabase.SqlHelpers.instance.writableDatabase.delete(
        "artist_info",
        if (artistName != null) "name = ?" else null,
        if (artistName != null) arrayOf(artistName) else null
    )
}
