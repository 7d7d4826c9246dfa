package app.sync.retrieval

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.db.AppDatabase
import app.source.FileProvider2
import app.source.MusicSource
import com.garrilin.source.sync.FileRetriever
import com.garrilin.source.sync.saveThumbnails
import kotlinx.coroutines.CoroutineScope
import music.requests.DriveItem

/**
 * Receives the pages of a full listing from a source's file provider and applies each item to the
 * library through AppDatabase.applyItem, one transaction per page, then saves the artwork of the
 * page's files. After each page the number of files applied so far is posted to the retriever's
 * listeners. [scope] is the sync's, so a cancelled sync stops the artwork fetches.
 */
internal open class FilesUpdateListener(
    protected val source: MusicSource,
    protected val retriever: FileRetriever,
    protected val context: Context,
    private val scope: CoroutineScope
) : FileProvider2.FileCallback {

    /**
     * Files (not folders or deletions) applied so far.
     */
    var fileCount = 0
        private set

    /**
     * The page is read before this returns and not kept, so a provider may clear and reuse it.
     */
    override fun onUpdate(items: List<DriveItem>) {
        val appDatabase = AppDatabase.SqlHelpers.instance
        val db = appDatabase.writableDatabase
        db.beginTransaction()
        try {
            for (item in items) {
                if (AppDatabase.applyItem(appDatabase, db, item, source.id)) {
                    if (item is DriveItem.FileItem) {
                        fileCount++
                    }
                    onItemApplied(db, item)
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        saveThumbnails(scope, items.filterIsInstance<DriveItem.FileItem>(), source, retriever, context)
        // Listeners are called on the main thread, where they are also added and removed.
        val total = fileCount
        retriever.handler.post {
            for (listener in retriever.listeners) {
                listener.onTotalCounted(total)
            }
        }
    }

    /**
     * Called inside the page's transaction for each item that changed a row.
     */
    protected open fun onItemApplied(db: SQLiteDatabase, item: DriveItem) {
    }
}
