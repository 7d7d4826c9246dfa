package app.repository

import android.database.DatabaseUtils

/**
 * Gets the number of most played
 */
class MostPlayedCountJob() : DatabaseRepository() {
	/**
	 * Counts songs played at least once. Rows with a NULL played_count are not counted.
	 */
	suspend fun run(): Long {
		return DatabaseUtils.queryNumEntries(
			readableDatabase(),
			"my_songs",
			"played_count != 0"
		)
	}
}
