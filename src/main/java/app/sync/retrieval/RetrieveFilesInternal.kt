package app.sync.retrieval

import android.content.Context
import app.source.MusicSource
import com.garrilin.source.sync.FileRetriever
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import source.util.SourceUtil

/**
 * The source with [sourceId], or every available source when it is null.
 */
internal fun sourcesToSync(context: Context, sourceId: String?): List<MusicSource> =
    if (sourceId == null) {
        SourceUtil.getAvailableSources(context)
    } else {
        SourceUtil.sources.filter { it.id == sourceId }
    }

/**
 * Full sync: asks each source for all its files and applies them to the library. Each source that
 * finished is reported to the listeners through onItemFound. Errors propagate to the caller.
 */
internal class RetrieveFilesInternal(
    private val context: Context,
    private val sourceId: String?,
    private val retriever: FileRetriever
) {
    suspend operator fun invoke() {
        for (source in sourcesToSync(context, sourceId)) {
            val fileProvider = source.fileProvider
            fileProvider.requestFiles(context, FilesUpdateListener(source, retriever, context, CoroutineScope(coroutineContext)))
            retriever.handler.post {
                for (listener in retriever.listeners) {
                    listener.onItemFound(source)
                }
            }
        }
    }
}
