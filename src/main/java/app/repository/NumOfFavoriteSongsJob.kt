/*
 * Counts favourite songs in my_songs, either across every source or, when a source id is given,
 * within that source only.
 */
package app.repository

import android.database.DatabaseUtils

/**
 * Gets the number of favorites
 */
class NumOfFavoriteSongsJob(private val sourceId: String?) : DatabaseRepository() {
	suspend fun run(): Long {
		var selection = "is_favorite = 1"
		var selectionArgs: Array<String>?

		if (sourceId != null) {
			// The source id is bound as an argument.
			selection = DatabaseUtils.concatenateWhere("is_favorite = 1", "source_id = ?")
			selectionArgs = arrayOf(sourceId)
		} else {
			selectionArgs = null
		}

		return DatabaseUtils.queryNumEntries(
			readableDatabase(),
			"my_songs",
			selection,
			selectionArgs
		)
	}
}
