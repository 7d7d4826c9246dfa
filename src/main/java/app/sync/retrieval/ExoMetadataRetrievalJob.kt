package app.sync.retrieval

import androidx.media3.exoplayer.source.MediaSource
import app.model.AudioTag
import app.model.Song
import app.source.Identity
import app.ui.picker.ExoTrackLoader
import app.util.Logger2

internal class ExoMetadataRetrievalJob(
    private val source: Song,
    private val exoCallback: MediaSource.Factory
) {
    fun run(): AudioTag? = try {
        // Only sources not yet downloaded are read this way; a failed check is logged below and
        // returns null.
        require(!Identity.isDownloaded(source)) { "sourceId = ${source.sourceId}" }

        val mediaItem = source.toMediaItem()
        val exoWorker = ExoTrackLoader(exoCallback)
        exoWorker.controller
            .prepare(0, mediaItem)
            .execute()

        val group = exoWorker.trackGroupsResult.get()
        // A null group fails at !! and, like any exception here, gives null.
        AudioTag.fromTrackGroup(group!!)
    } catch (e: Exception) {
        Logger2.errorWithCause("MetadataRetriever", "SongId = ${source.fileId}", e)
        null
    }
}
