package app.sync.retrieval

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.source.MusicSource
import com.garrilin.source.sync.FileRetriever
import kotlinx.coroutines.CoroutineScope
import music.requests.DriveItem

/**
 * Applies a source's changes like [FilesUpdateListener] (a provider without a saved change token
 * falls back to a full listing with this same listener) and keeps the my_songs ids of the changed
 * files that still wait for their metadata (metadata_status 0).
 */
internal class ChangesUpdateListener(
    source: MusicSource,
    retriever: FileRetriever,
    context: Context,
    scope: CoroutineScope
) : FilesUpdateListener(source, retriever, context, scope) {

    /**
     * In the order the files were applied; a file changed twice is kept once.
     */
    val songIds = LinkedHashSet<String>()

    override fun onItemApplied(db: SQLiteDatabase, item: DriveItem) {
        if (item !is DriveItem.FileItem) {
            return
        }
        db.query(
            "my_songs",
            arrayOf("id"),
            "file_id = ? AND source_id = ? AND metadata_status = 0",
            arrayOf(item.fileId, source.id),
            null, null, null
        ).use { cursor ->
            while (cursor.moveToNext()) {
                songIds.add(cursor.getLong(0).toString())
            }
        }
    }
}
