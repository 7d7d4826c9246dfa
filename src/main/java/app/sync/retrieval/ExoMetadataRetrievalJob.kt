package app.sync.retrieval

import app.model.AudioTag
import app.model.Song
import app.source.DownloadChecker
import app.util.Logger2
import com.google.android.exoplayer2.MetadataRetriever
import com.google.android.exoplayer2.source.MediaSource

internal class ExoMetadataRetrievalJob(
    private val song: Song,
    private val mediaSourceFactory: MediaSource.Factory
) {
    fun run(): AudioTag? = try {
        // Songs of the local source are not read this way; a failed check is logged below and
        // returns null.
        require(!DownloadChecker.isLocal(song)) { "sourceId = ${song.sourceId}" }

        val mediaItem = song.mediaItem
        // ExoPlayer prepares the media source on its own thread; get() blocks until the track
        // groups are known.
        val group = MetadataRetriever.retrieveMetadata(mediaSourceFactory, mediaItem).get()
        // A null group fails at !! and, like any exception here, gives null.
        AudioTag.AudioTagFactory.fromTrackGroup(group!!)
    } catch (e: Exception) {
        Logger2.errorWithCause("MetadataRetriever", "SongId = ${song.fileId}", e)
        null
    }
}
