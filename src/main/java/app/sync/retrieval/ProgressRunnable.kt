package app.sync.retrieval

import com.garrilin.source.sync.FileRetriever

/**
 * Posted to FileRetriever.handler, so the listeners hear of the item's progress on the main
 * thread.
 */
internal class ProgressRunnable(
    private val retriever: FileRetriever,
    private val filename: String,
    private val total: Int,
    private val position: Int
) : Runnable {
    override fun run() {
        for (listener in retriever.listeners) {
            listener.onItemProgress(total, position, filename)
        }
    }
}
