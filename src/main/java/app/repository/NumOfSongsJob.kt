/*
 * Counts rows in my_songs, optionally for one source, and returns 0 when the count query throws.
 */
package app.repository

import android.database.DatabaseUtils
import app.util.Logger2

/**
 * Gets the number of songs
 */
class NumOfSongsJob(private val sourceId: String?) : DatabaseRepository() {
	suspend fun run(): Long {
		// A null selection and null arguments leave the count unfiltered, so every source is
		// included.
		var selection: String? = null
		var selectionArgs: Array<String>? = null

		if (sourceId != null) {
			selection = "source_id = ?"
			selectionArgs = arrayOf(sourceId)
		}

		return try {
			DatabaseUtils.queryNumEntries(
				readableDatabase(),
				"my_songs",
				selection,
				selectionArgs
			)
		} catch (e: Exception) {
			Logger2.logException(e)
			0
		}
	}
}
