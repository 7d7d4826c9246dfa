package app.repository

import android.database.DatabaseUtils
import app.db.AppDatabase

private class ArtistInfoCount {
    suspend operator fun invoke(
    ): Long {
        val database = AppDatabase.SqlHelpers.getInstance().readableDatabase
        // A null selection counts every row, giving zero for an empty table.
        return DatabaseUtils.queryNumEntries(database, "artist_info", null)
    }
}
