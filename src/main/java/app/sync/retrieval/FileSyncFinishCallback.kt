package app.sync.retrieval

import app.menu.dispatch.releaseWakeLock
import com.garrilin.source.sync.FileSyncService

/**
 * Called when a sync job finishes (successfully or with error).
 * Ensures the queue is processed even if the job threw.
 */
internal class FileSyncFinishCallback(
    private val service: FileSyncService
) : (Throwable?) -> Unit {

    override operator fun invoke(error: Throwable?) {
        // Clear the finished request and job before checking the queue, so the next queued request
        // can start.
        service.currentRequest = null
        service.activeJob = null
        service.wakeLock.releaseWakeLock()

        when {
            // An empty queue stops the service; otherwise the next request is run.
            service.requestQueue.isEmpty() -> service.shutdown()
            else -> service.runQueueIfNeeded()
        }
    }
}
