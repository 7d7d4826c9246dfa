/*
 * Adds up played_count over all songs played at least once, giving the total number of plays.
 */
package app.repository

import app.config.CursorUtils.getLongOrDefault
import app.menu.dispatch.queryDatabase

/**
 * Gets the number of played
 */
class PlayedCountJob() : DatabaseRepository() {
	suspend fun run(): Long {
		val columns = arrayOf("SUM(played_count) as total_played_count")
		val selection = "played_count > 0"

		var totalPlayedCount: Long = 0

		val cursor = queryDatabase(
			readableDatabase(),
			"my_songs",
			columns,
			selection,
			null,
			null,
			null,
			null
		)

		// SUM gives one row, and SQL NULL when no song matches. A null cursor leaves the total at
		// 0.
		cursor?.use {
			while (it.moveToNext()) {
				totalPlayedCount = it.getLongOrDefault("total_played_count")
			}
		}

		return totalPlayedCount
	}
}
