/*
 * Saves the play queue as song ids in the songs_queue table and reads it back, doing all database
 * work on Dispatchers.IO. save rewrites the whole table, loadQueue hands the reading to
 * QueueInternalQuery, and delete defers to QueueItemDelete.
 */
package app.repository

import android.content.ContentValues
import android.content.Context
import app.model.Song
import app.util.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object QueueRepository : DatabaseRepository() {

    suspend fun save(songs: List<Song>?) {

        // Any failure, including one that rolls the transaction back, is logged and not rethrown,
        // so callers cannot tell whether the queue was saved.
        try {

            withContext(Dispatchers.IO) {

                val db = writableDatabase()

                // clearing and refilling the queue share one transaction
                db.beginTransaction()
                try {
                    db.delete("songs_queue", null, null)
                    // A null list leaves the table empty; only each song's id is stored.
                    songs?.forEach {
                        val values = ContentValues()
                        values.put("id", it.id)
                        db.replace("songs_queue", null, values)
                    }
                    // Without this call, endTransaction rolls back the delete and every row added.
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        } catch (e: Exception) {
            Logger2.logError("QueueRepository", e)
        }
    }

    suspend fun loadQueue(context: Context): ArrayList<Song> {
        return try {
            withContext(Dispatchers.IO) {
                QueueInternalQuery(context).execute()
            }
        } catch (e: Exception) {
            // An error gives an empty list, the same result as an empty queue.
            arrayListOf()
        }
    }

    /**
     * Removes one song from the saved queue; returns the rows deleted.
     */
    suspend fun delete(id: String): Int = withContext(Dispatchers.IO) {
        // There is no try here, so exceptions reach the caller, unlike in save and loadQueue.
        QueueItemDelete(id).execute()
    }

}
