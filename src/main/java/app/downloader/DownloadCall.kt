/*
 * Builds and synchronously executes an OkHttp GET for a non-local song, using the URI from
 * getArtworkUri and every header pair from getArtworkHeaders.
 */
package app.downloader

import android.content.Context
import app.model.Song
import app.source.DownloadChecker
import com.garrilin.source.downloader.FileDownloader
import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response

class DownloadCall(
    private val song: Song,
    private val downloader: FileDownloader,
    private val context: Context
) {
    fun download(): Response {
        if (DownloadChecker.isLocal(song)) {
            throw IllegalArgumentException("song is local")
        }
        val headers = Headers.Builder()
        for ((name, value) in song.getArtworkHeaders(
            downloader.applicationContext
        )) {
            headers.add(name, value)
        }
        val request = Request.Builder().url(
            song.getArtworkUri(
                context
            ).toString()
        ).headers(headers.build()).build()
        // execute() blocks the calling thread, which is why both download jobs call this inside
        // Dispatchers.IO; closing the Response is left to the caller.
        return downloader.broadcaster.okHttpClient().newCall(request).execute()
    }
}
