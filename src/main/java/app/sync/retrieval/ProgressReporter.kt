/*
 * Throttles metadata-retrieval progress to one callback per second, mapping 0–100 into the upper
 * half of the bar: progress 40 reports 70.
 */
package app.sync.retrieval

import app.model.Song
import com.garrilin.source.sync.MetadataRetriever
import kotlin.jvm.internal.Ref

internal class ProgressReporter(
    private val lastUpdate: Ref.LongRef,
    private val syncService: MetadataRetriever,
    private val source: Song
) {
    fun reportProgress(progress: Int) {
        val now = System.currentTimeMillis()
        // lastUpdate is a mutable ref, so every holder of the same ref shares this one-second
        // window.
        if (now - lastUpdate.element > 1000L) {
            // 50 - 100% progress in metadata retrieval
            syncService.callback?.onTrackStarted(progress / 2 + 50, source)
            lastUpdate.element = System.currentTimeMillis()
        }
    }
}
