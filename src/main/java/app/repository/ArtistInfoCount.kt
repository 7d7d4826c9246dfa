/*
 * Counts every row of artist_info on the readable database; countArtistInfo runs a fresh instance
 * of it.
 */
package app.repository

import android.database.DatabaseUtils
import app.db.AppDatabase

class ArtistInfoCount {
    suspend operator fun invoke(
    ): Long {
        val database = AppDatabase.SqlHelpers.instance.readableDatabase
        return DatabaseUtils.queryNumEntries(database, "artist_info", null)
    }
}

/**
 * Number of rows in artist_info.
 */
suspend fun countArtistInfo(): Long = ArtistInfoCount()()
