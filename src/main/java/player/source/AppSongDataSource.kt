/*
 * Resolves an app song URI into a real media location, then delegates all reading to an upstream
 * DataSource. open reads source_id and file_id from the URI query. It then points the spec at
 * either a downloaded local file or the remote URI with its request headers. read, getUri,
 * getResponseHeaders and transfer listeners pass straight through. Factory builds each instance
 * around the upstream it creates.
 */
package player.source

import android.content.Context
import android.net.Uri
import app.model.ArtworkSource
import app.repository.SongRepository
import app.source.DownloadChecker
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.TransferListener
import com.garrilin.MainApplication

class AppSongDataSource(
    private val upstream: DataSource,
    private val context: Context,
) : DataSource {

    private var opened = false

    override fun open(dataSpec: DataSpec): Long {
        val app = context.applicationContext
        val savedArtUri = MainApplication.DEFAULT_VALUE

        val uri = dataSpec.uri

        val sourceId = uri.getQueryParameter("source_id")
        val songId = uri.getQueryParameter("file_id")

        // Both query parameters are required; if either is missing, require throws
        // IllegalArgumentException before anything is opened.
        require(songId != null && sourceId != null) { "Invalid appSongUri $uri" }

        val artworkSource = ArtworkSource.Default(songId, sourceId)

        val finalUri: Uri
        val headers: Map<String, String>

        // Songs not stored locally are fetched from the source's remote URI with its headers.
        // Downloaded songs are read from the local file URI with no extra headers.
        if (!SongRepository.isDownloaded(songId, sourceId)) {
            headers = artworkSource.getArtworkHeaders(app)
            finalUri = artworkSource.getArtworkUri(app)
        } else {
            finalUri =
                DownloadChecker.requireSource(artworkSource)
                    .getFileUri(songId)
            headers = emptyMap()
        }

        // Only the URI and headers are replaced; position, length and the other fields of the
        // incoming spec are carried over by buildUpon.
        val resolvedSpec = dataSpec.buildUpon()
            .setUri(finalUri)
            .setHttpRequestHeaders(headers)
            .build()

        // Set before delegating, so close is still forwarded if upstream.open throws.
        opened = true   // 🔥 mark as opened
        return upstream.open(resolvedSpec)
    }

    override fun read(buffer: ByteArray, offset: Int, readLength: Int): Int =
        upstream.read(buffer, offset, readLength)

    override fun getUri(): Uri? =
        upstream.uri

    override fun getResponseHeaders(): Map<String, List<String>> =
        upstream.responseHeaders

    override fun addTransferListener(transferListener: TransferListener) {
        upstream.addTransferListener(transferListener)
    }

    /**
     * A close without a prior open, or a repeated close, never reaches the upstream.
     */
    override fun close() {
        if (opened) {                 // 🔥 safety
            opened = false
            upstream.close()
        }
    }

    class Factory(
        private val upstreamFactory: DataSource.Factory,
        private val context: Context,
    ) : DataSource.Factory {
        override fun createDataSource(): DataSource =
            AppSongDataSource(
                upstreamFactory.createDataSource(),
                context
            )
    }
}
