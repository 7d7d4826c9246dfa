package app.repository

import android.database.DatabaseUtils

/**
 * Gets the number of songs that have a last played date
 */
class LastPlayedCountJob() : DatabaseRepository() {
	/**
	 * Rows whose last_played_date is NULL are not counted, since NULL != '' is not true in SQL.
	 */
	suspend fun run(): Long {
		return DatabaseUtils.queryNumEntries(
			readableDatabase(),
			"my_songs",
			"last_played_date != ''"
		)
	}
}
