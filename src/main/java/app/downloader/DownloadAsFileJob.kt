/*
 * Fetches a song through DownloadCall and copies the response body byte for byte into a
 * caller-supplied File. Unlike DownloadAndSaveJob, failures are not swallowed: a non-2xx code or
 * an I/O error closes the stream and response and then propagates to the caller.
 */
package app.downloader

import android.content.Context
import app.model.Song
import com.garrilin.source.downloader.FileDownloader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response
import okio.buffer
import okio.sink

class DownloadAsFileJob(
    private val downloader: FileDownloader,
    private val context: Context,
    private val song: Song,
    private val file: File
) {
    suspend fun run(): Boolean {
        var outputStream: OutputStream? = null
        var response: Response? = null
        return try {
            response = withContext(Dispatchers.IO) {
                DownloadCall(
                    song,
                    downloader,
                    context
                ).download()
            }
            if (!response.isSuccessful) {
                throw IOException("Invalid status code " + response.code)
            }
            val body = response.body
            val success: Boolean
            // A response with no body yields false without opening the file; otherwise the body is
            // streamed through an okio buffered sink, and the nested use blocks close sink, source
            // and body even if writeAll throws.
            if (body != null) {
                body.use {
                    val stream = FileOutputStream(file)
                    outputStream = stream
                    stream.sink()
                        .buffer()
                        .use { sink -> body.source().use { source -> sink.writeAll(source) } }
                }
                success = true
            } else {
                success = false
            }
            outputStream?.close()
            try {
                response.close()
            } catch (ignored: Exception) {
            }
            success
        } catch (e: Throwable) {
            // Every Throwable, coroutine cancellation included, is rethrown after this cleanup.
            outputStream?.close()
            try {
                response?.close()
            } catch (ignored: Exception) {
            }
            throw e
        }
    }
}
