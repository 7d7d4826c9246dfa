/*
 * Sets the is_blacklisted flag to 1 or 0 for one folder in my_folders. When recursive is set, it
 * repeats the update down the tree by starting a child job for each row whose parent_id is this
 * folder within the same source. Unlike RemoveFromListingJob, the parent row is written before its
 * children are visited.
 */
package app.repository

import android.content.ContentValues
import app.config.CursorUtils.getStringOrEmpty
import app.db.AppDatabase
import app.menu.dispatch.queryDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sets the blacklist status of a folder and, if recursive, of its children
 */
class SetBlacklistStatusJob(
	private val fileId: String,
	private val sourceId: String,
	private val shouldBlacklist: Boolean,
	private val recursive: Boolean
) : DatabaseRepository() {
	suspend fun run(): Boolean {
		val whereClause =
			"file_id = ? AND source_id = ?"

		val selectionArgs =
			arrayOf(fileId, sourceId)

		val contentValues =
			ContentValues()

		contentValues.put(
			"is_blacklisted",
			if (shouldBlacklist) 1 else 0
		)

		// The boolean result reflects only this single update, and the outcomes of child jobs are
		// ignored.
		val rowsUpdated =
			AppDatabase.SqlHelpers
				.instance
				.writableDatabase
				.update(
					"my_folders",
					contentValues,
					whereClause,
					selectionArgs
				)

		if (recursive) {
			val database = AppDatabase.SqlHelpers.instance.readableDatabase
			val projection = arrayOf("file_id", "source_id")
			val cursor = queryDatabase(
				database,
				"my_folders",
				projection,
				"parent_id = ? AND source_id = ?",
				arrayOf(fileId, sourceId),
				null,
				null,
				null
			)

			cursor?.use {
				while (it.moveToNext()) {
					val childFileId = it.getStringOrEmpty("file_id")
					val childSourceId = it.getStringOrEmpty("source_id")
					// Children are handled one at a time, and each finishes its whole subtree
					// before the next begins.
					withContext(Dispatchers.IO) {
						SetBlacklistStatusJob(
							childFileId,
							childSourceId,
							shouldBlacklist,
							recursive
						).run()
					}
				}
			}
		}

		return rowsUpdated > 0
	}
}
