/*
 * Deletes a folder's row from my_folders. When recursive is set, it first removes every descendant
 * depth-first by running a new job for each child, found through parent_id within the same source.
 * The result tells only whether this folder's own row was deleted, not whether any children were.
 */
package app.repository

import app.config.CursorUtils.getStringOrEmpty
import app.db.AppDatabase
import app.menu.dispatch.queryDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Removes a folder from the listing
 */
class RemoveFromListingJob(
	private val fileId: String,
	private val sourceId: String,
	private val recursive: Boolean
) : DatabaseRepository() {
	suspend fun run(): Boolean {
		var updatedRows = 0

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

			cursor?.use { it ->
				while (it.moveToNext()) {
					val childFileId = it.getStringOrEmpty("file_id")
					val childSourceId = it.getStringOrEmpty("source_id")
					// Each child job is awaited in turn on the IO dispatcher, so the whole subtree
					// is gone before the parent row is deleted.
					withContext(Dispatchers.IO) {
						RemoveFromListingJob(
							childFileId,
							childSourceId,
							this@RemoveFromListingJob.recursive
						).run()
					}
				}
			}
		}

		val database = AppDatabase.SqlHelpers.instance.writableDatabase

		updatedRows = database.delete(
			"my_folders",
			"file_id = ? AND source_id = ?",
			arrayOf(fileId, sourceId)
		)

		return updatedRows > 0
	}
}
