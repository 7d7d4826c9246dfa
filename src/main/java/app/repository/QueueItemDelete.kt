/*
 * Removes one entry from the queue table by id and returns the number of rows deleted.
 */
package app.repository

import app.db.AppDatabase

internal class QueueItemDelete(
        private val queueItemId: String
) {
    fun execute(): Int {
        val whereArgs = arrayOf(queueItemId)
        return AppDatabase.SqlHelpers.instance.writableDatabase.delete("songs_queue", "id = ?", whereArgs)
    }
}
