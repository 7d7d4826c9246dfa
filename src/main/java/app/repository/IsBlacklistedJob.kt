/*
 * Looks up one folder in my_folders by its file id and source id and reports whether its
 * is_blacklisted column equals 1. It returns false when no row matches or the cursor is null.
 */
package app.repository

import app.config.CursorUtils.getIntOrDefault
import app.db.AppDatabase
import app.model.Folder

/**
 * Checks whether a folder is blacklisted
 */
class IsBlacklistedJob(private val key: Folder) : DatabaseRepository() {
	suspend fun run(): Boolean {
		val fileId = key.fileId
		val sourceId = key.sourceId
		var isBlacklisted = false

		val projection =
			arrayOf(
				"is_blacklisted"
			)

		val whereClause =
			"file_id = ? AND source_id = ?"

		val selectionArgs =
			arrayOf(fileId, sourceId)

		val cursor =
			AppDatabase.SqlHelpers
				.instance
				.readableDatabase
				.query(
					"my_folders",
					projection,
					whereClause,
					selectionArgs,
					null,
					null,
					null
				)
		cursor?.use { it ->
			while (it.moveToNext()) {
				val isBlacklistInt = it.getIntOrDefault("is_blacklisted")
				// If several rows match, the last row read decides the result.
				isBlacklisted = isBlacklistInt == 1
			}
		}

		return isBlacklisted
	}
}
