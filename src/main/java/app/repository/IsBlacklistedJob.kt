package app.repository

import app.config.CursorUtils
import app.db.SqlHelpers
import app.model.DatabaseKey

/**
 * Checks whether a folder is blacklisted
 */
class IsBlacklistedJob(private val key: DatabaseKey) : DatabaseRepository() {
	/**
	 * Returns false when no folder row matches. If several rows match, the last row read decides.
	 * Only a stored value of exactly 1 counts as blacklisted.
	 */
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
			SqlHelpers
				.getInstance()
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
				val isBlacklistInt = CursorUtils.getIntOrDefault(it, "is_blacklisted")
				isBlacklisted = isBlacklistInt == 1
			}
		}

		return isBlacklisted
	}
}
