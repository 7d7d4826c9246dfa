package com.garrilin.source.downloader

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import app.model.Song
import app.downloader.DownloadAsFileJob
import java.io.File
import java.io.IOException
import music.requests.DownloadRequest
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.buffer
import okio.sink

/**
 * Downloads songs of remote sources: into a given file (tag updates) or into the shared Music
 * folder (saved copies). The progress of each body read goes to [listener] in percent.
 */
class FileDownloader(context: Context, listener: ProgressListener?) {

    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    val applicationContext: Context = context.applicationContext

    /**
     * Replacing it redirects the progress of the following downloads.
     */
    var listener: ProgressListener? = listener

    val broadcaster = Broadcaster()

    /**
     * Holds the HTTP client whose response bodies report the bytes read to [listener].
     */
    inner class Broadcaster {
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder().addNetworkInterceptor { chain ->
                val response = chain.proceed(chain.request())
                val body = response.body ?: return@addNetworkInterceptor response
                val contentLength = body.contentLength()
                var bytesRead = 0L
                val source = object : ForwardingSource(body.source()) {
                    override fun read(sink: Buffer, byteCount: Long): Long {
                        val read = super.read(sink, byteCount)
                        if (read != -1L) {
                            bytesRead += read
                        }
                        // -1 when the length is unknown
                        broadcast(if (contentLength < 0) -1 else if (contentLength == 0L) 100 else ((100 * bytesRead) / contentLength).toInt())
                        return read
                    }
                }
                response.newBuilder()
                    .body(source.buffer().asResponseBody(body.contentType(), contentLength))
                    .build()
            }.build()
        }

        fun okHttpClient(): OkHttpClient = client

        private fun broadcast(progress: Int) {
            listener?.onProgress(progress)
        }
    }

    /**
     * Downloads [song] over [file] (DownloadAsFileJob). False when the response had no body; a
     * non-2xx code throws.
     */
    suspend fun download(context: Context, song: Song, file: File): Boolean =
        DownloadAsFileJob(this, context, song, file).run()

    /**
     * Saves the body as a pending MediaStore audio item under Music/[DownloadRequest.relativePath].
     */
    @RequiresApi(29)
    fun writeToMediaStore(request: DownloadRequest, response: Response) {
        val body = response.body ?: throw IOException("Empty body")
        val resolver = applicationContext.contentResolver
        val relativePath = if (request.relativePath.isNullOrEmpty()) {
            Environment.DIRECTORY_MUSIC
        } else {
            Environment.DIRECTORY_MUSIC + File.separator + request.relativePath
        }
        val values = ContentValues().apply {
            put(MediaStore.Audio.Media.DISPLAY_NAME, request.song.fileName)
            put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath)
            put(MediaStore.Audio.Media.IS_PENDING, 1)
        }
        val collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val uri = resolver.insert(collection, values) ?: throw IOException("MediaStore insert failed")
        try {
            val outputStream = resolver.openOutputStream(uri) ?: throw IOException("Cannot open $uri")
            outputStream.sink().buffer().use { sink ->
                body.source().use { source -> sink.writeAll(source) }
            }
            values.clear()
            values.put(MediaStore.Audio.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        } catch (e: Exception) {
            resolver.delete(uri, null, null)
            throw e
        }
    }

    /**
     * Saves the body into the public Music folder under [DownloadRequest.relativePath] (before API 29).
     */
    @Suppress("DEPRECATION")
    fun writeToFile(request: DownloadRequest, response: Response) {
        val body = response.body ?: throw IOException("Empty body")
        var folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC)
        if (!request.relativePath.isNullOrEmpty()) {
            folder = File(folder, request.relativePath)
        }
        if (!folder.exists() && !folder.mkdirs()) {
            throw IOException("Cannot create $folder")
        }
        val file = File(folder, request.song.fileName)
        file.sink().buffer().use { sink ->
            body.source().use { source -> sink.writeAll(source) }
        }
    }
}
