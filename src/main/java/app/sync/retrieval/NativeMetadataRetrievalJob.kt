/*
 * Reads the tag fields and embedded artwork of a non-local song with the platform
 * MediaMetadataRetriever and packs them into an AudioTag. Each call to run opens a fresh retriever
 * and points it at the song's URI with the song's request headers. It then reads each key and
 * releases the retriever in finally, whatever the outcome. Any exception, including the rejected
 * local-source check, is logged with the song's file id and turns into a null result.
 */
package app.sync.retrieval

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM
import android.media.MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST
import android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST
import android.media.MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_GENRE
import android.media.MediaMetadataRetriever.METADATA_KEY_TITLE
import android.media.MediaMetadataRetriever.METADATA_KEY_YEAR
import app.model.AudioTag
import app.model.Song
import app.source.DownloadChecker
import app.util.Logger2
import com.garrilin.source.sync.MetadataRetriever

internal class NativeMetadataRetrievalJob(
    private val source: Song,
    private val context: Context,
    private val retriever: MetadataRetriever
) {
    /**
     * Returns null rather than throwing; even on success each field may be null, since
     * extractMetadata returns null for keys the file lacks.
     */
    fun run(): AudioTag? {
        val metadataRetriever = MediaMetadataRetriever()
        try {
            // Songs of the local source are rejected; the failure is logged in catch and null is
            // returned.
            require(!DownloadChecker.isLocal(source)) { "sourceId = ${source.sourceId}" }
            // The retriever is opened on the URI from getArtworkUri, passed as a string so that
            // setDataSource can take HTTP headers alongside it.
            val path = source.getArtworkUri(context).toString()
            val headers = if (!DownloadChecker.isLocal(source)) {
                source.getArtworkHeaders(context)
            } else {
                emptyMap()
            }
            // An invalid or unreachable source makes setDataSource throw, which lands in the catch
            // below.
            metadataRetriever.setDataSource(path, headers)

            val tagTitle = metadataRetriever
                .extractMetadata(METADATA_KEY_TITLE)
            val tagArtist = metadataRetriever
                .extractMetadata(METADATA_KEY_ARTIST)
            val tagAlbum = metadataRetriever
                .extractMetadata(METADATA_KEY_ALBUM)
            val tagAlbumArtist = metadataRetriever
                .extractMetadata(METADATA_KEY_ALBUMARTIST)
            val tagTrackNumber = metadataRetriever
                .extractMetadata(METADATA_KEY_CD_TRACK_NUMBER)
            val tagGenre = metadataRetriever
                .extractMetadata(METADATA_KEY_GENRE)
            val tagYear = metadataRetriever
                .extractMetadata(METADATA_KEY_YEAR)
            val tagDuration = metadataRetriever
                .extractMetadata(METADATA_KEY_DURATION)
            // Raw image bytes, or null when the file carries no picture.
            val artwork = metadataRetriever.embeddedPicture

            return AudioTag(
                title = tagTitle,
                artist = tagArtist,
                album = tagAlbum,
                albumArtist = tagAlbumArtist,
                trackNumber = tagTrackNumber,
                duration = tagDuration,
                year = tagYear,
                artwork = artwork,
                genre = tagGenre,
            )
        } catch (e: Exception) {
            Logger2.errorWithCause("MetadataRetriever", "SongId = ${source.fileId}", e)
            return null
        } finally {
            // Errors while releasing the retriever are ignored
            try {
                // MediaMetadataRetriever implements AutoCloseable on newer Android releases, so
                // close is used there and release on older ones.
                if (metadataRetriever is AutoCloseable) {
                    metadataRetriever.close()
                } else {
                    metadataRetriever.release()
                }
            } catch (ignored: Throwable) {
            }
        }
    }
}
