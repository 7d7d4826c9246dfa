package app.sync.retrieval

import android.content.Context
import com.garrilin.source.sync.FileRetriever
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * Change sync: asks each source for what changed since its last sync and applies it to the
 * library. Returns the my_songs ids of the changed files that still wait for their metadata.
 * Errors propagate to the caller.
 */
internal class RetrieveChangesInternal(
    private val context: Context,
    private val sourceId: String?,
    private val retriever: FileRetriever
) {
    suspend operator fun invoke(): List<String> {
        val songIds = ArrayList<String>()
        for (source in sourcesToSync(context, sourceId)) {
            val fileProvider = source.fileProvider
            val listener = ChangesUpdateListener(source, retriever, context, CoroutineScope(coroutineContext))
            fileProvider.requestChanges(context, listener)
            songIds.addAll(listener.songIds)
        }
        return songIds
    }
}
