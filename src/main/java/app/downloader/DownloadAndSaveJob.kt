/*
 * Downloads one queued request's song and stores it, reporting the outcome as a Boolean.
 * DownloadCall fetches the response on the IO dispatcher, then the FileDownloader writes it either
 * into MediaStore or to a file, and the response is closed on every exit path.
 */
package app.downloader

import android.content.Context
import android.os.Build
import app.util.Logger2
import com.garrilin.source.downloader.FileDownloader
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.requests.DownloadRequest
import okhttp3.Response

class DownloadAndSaveJob(
    private val downloader: FileDownloader,
    private val context: Context,
    private val request: DownloadRequest
) {
    suspend fun run(): Boolean {
        var response: Response? = null
        return try {
            response = withContext(Dispatchers.IO) {
                DownloadCall(
                    request.song,
                    downloader,
                    context
                ).download()
            }
            if (!response.isSuccessful) {
                throw IOException("Invalid response code " + response.code)
            }
            // API 29 and above go through MediaStore; older releases write a file directly.
            if (Build.VERSION.SDK_INT >= 29) {
                downloader.writeToMediaStore(request, response)
            } else {
                downloader.writeToFile(request, response)
            }
            request.status = 1
            try {
                response.close()
            } catch (ignored: Exception) {
            }
            true
        } catch (e: Exception) {
            Logger2.logError("FileDownloader", e)
            request.status = 1
            try {
                response?.close()
            } catch (ignored: Exception) {
            }
            false
        } catch (e: Throwable) {
            try {
                response?.close()
            } catch (ignored: Exception) {
            }
            throw e
        }
    }
}
