/*
 * Forwards file-download progress at most once per second, squeezed into the lower half of the
 * overall bar.
 */
package app.sync.retrieval

import app.model.Song
import com.garrilin.source.downloader.FileDownloader
import com.garrilin.source.sync.MetadataRetriever
import kotlin.jvm.internal.Ref

internal class SyncProgressListener(
    private val lastUpdate: Ref.LongRef,
    private val syncService: MetadataRetriever,
    private val source: Song
) : FileDownloader.ProgressListener {
    override fun onProgress(progress: Int) {
        val now = System.currentTimeMillis()
        // Integer halving means 99 reports 49 and 100 reports 50, where ProgressReporter's range
        // begins; the timestamp lives in the shared lastUpdate ref.
        if (now - lastUpdate.element > 1000L) {
            // 0 - 50% progress in file download
            syncService.callback?.onTrackStarted(progress / 2, source)
            lastUpdate.element = System.currentTimeMillis()
        }
    }
}
