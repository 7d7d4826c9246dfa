/*
 * Reads audio tags for songs, caches them and reports progress to an optional listener.
 * processTracks loads the song list on the IO dispatcher, makes sure the application has a media
 * source factory, then runs one of two retrieval jobs per song and caches each tag it gets.
 * readMetadata and fetchMetadata hand artist and update requests to separate coroutine classes and
 * turn any exception into false. The companion writes artwork as JPEG and stores tags, while close
 * cancels HTTP calls through the shared downloader field.
 */
package com.garrilin.source.sync

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.model.AudioTag
import app.model.Song
import app.repository.SongsForMetadataLoader
import app.sync.retrieval.ExoMetadataRetrievalJob
import app.sync.retrieval.NativeMetadataRetrievalJob
import app.util.AppUtil
import app.util.Logger2
import app.util.SettingsStore
import com.garrilin.MainApplication
import com.garrilin.source.downloader.FileDownloader
import com.google.android.exoplayer2.C
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.requests.MediaRequest

class MetadataRetriever(val callback: SyncListener?) {
    /**
     * Null until assigned from outside; close() cancels every call on its HTTP client's dispatcher
     * and then clears it.
     */
    var downloader: FileDownloader? = null

    /**
     * Loads the songs for the request and caches the metadata read from each one,
     * reporting progress to the callback.
     */
    suspend fun processTracks(context: Context, request: MediaRequest.Retrieve): Boolean {
        val songs = withContext(Dispatchers.IO) { SongsForMetadataLoader(request, context).load() }
        // False means there was nothing to process; otherwise the result is true even if no song
        // produced metadata.
        if (songs.isEmpty()) {
            return false
        }
        val app = context.applicationContext as MainApplication
        // The player is set up only when needed, so the factory is non-null below; the !! throws
        // if initPlayer did not set it.
        if (app.mediaSourceFactory == null) {
            app.initPlayer()
        }
        val mediaSourceFactory = app.mediaSourceFactory!!
        for (i in songs.indices) {
            val song = songs[i]
            // The index is zero-based and reported before the song is read, so three songs report
            // 0, 1 and 2 and never 3 of 3.
            callback?.onTrackProgress(songs.size, i, song.displayTitle)
            val metadata: AudioTag?
            // Without preferences the native loader is used
            if (SettingsStore.preferences?.getBoolean("use_native_metadata_loader", true) == false) {
                metadata = withContext(Dispatchers.IO) { ExoMetadataRetrievalJob(song, mediaSourceFactory).run() }
            } else {
                metadata =
                    withContext(Dispatchers.IO) { NativeMetadataRetrievalJob(song, context, this@MetadataRetriever).run() }
            }
            if (metadata != null) {
                // No known duration is passed, and onTrackCached fires only when the save
                // succeeded.
                if (MetadataCache.cacheMetadata(song.fileId, song.sourceId, C.TIME_UNSET, metadata, false)) {
                    callback?.onTrackCached(song)
                }
            }
        }
        return true
    }

    suspend fun readMetadata(context: Context, songInfo: MediaRequest.Artist): Boolean {
        try {
            // Exceptions from the coroutine are logged and reported as false, like a failed run.
            return withContext(Dispatchers.IO) { RetrieverArtistInternalCoroutine(songInfo, this@MetadataRetriever, context).invoke() }
        } catch (e: Exception) {
            Logger2.logError("MetadataRetriever", e)
        }
        return false
    }

    suspend fun fetchMetadata(context: Context, updateRequest: MediaRequest.Update): Boolean {
        try {
            return withContext(Dispatchers.IO) { UpdateMetadataCoroutine(updateRequest, this@MetadataRetriever, context).invoke() }
        } catch (e: Exception) {
            Logger2.logError("MetadataRetriever", e)
        }
        return false
    }

    /**
     * Cancels the downloads in flight and drops the downloader.
     */
    fun close() {
        downloader?.broadcaster?.okHttpClient()?.dispatcher?.cancelAll()
        downloader = null
    }

    companion object MetadataCache {
        /**
         * Writes the artwork as a JPEG, using a lower quality for larger images.
         */
        fun saveArtwork(fileId: String, sourceId: String, artwork: ByteArray) {
            // Empty artwork or a URI without a path writes nothing.
            if (artwork.isEmpty()) return
            val coverUri = AppUtil.getAlbumArtUri(fileId, sourceId)
            val artPath = coverUri.path ?: return
            var fos: FileOutputStream? = null
            var bitmap: Bitmap? = null
            try {
                val artwork1 = File(artPath)
                if (artwork1.parentFile?.exists() == false) {
                    artwork1.parentFile?.mkdirs()
                }
                artwork1.createNewFile()
                var quality = 100
                // Artwork up to 100 KiB keeps quality 100 and up to 200 KiB gets 50. Larger
                // artwork gets 10240000 / size, capped at 50 and raised to at least 20. For
                // example, 409600 bytes gives 25, and 1 MiB gives 9, which becomes 20.
                if (artwork.size > 100 * 1024) {
                    quality = if (artwork.size > 200 * 1024)
                        min((10000 * 1024 / artwork.size), 50)
                    else
                        50

                    if (quality <= 20)
                        quality = 20
                }
                Logger2.debug("MetadataRetriever", "Compressing artwork, quality = $quality%")

                fos = FileOutputStream(artwork1.path, false)
                // If the bytes cannot be decoded, bitmap is null and the file created above stays
                // empty.
                bitmap = BitmapFactory.decodeByteArray(artwork, 0, artwork.size)
                bitmap?.compress(Bitmap.CompressFormat.JPEG, quality, fos)
            } catch (e: Exception) {
                Logger2.logError("MetadataRetriever", e)
            } finally {
                // Runs on success and failure alike, so the stream is closed and the bitmap memory
                // released.
                fos?.close()
                bitmap?.recycle()
            }
        }

        suspend fun cacheMetadata(
            fileId: String,
            id: String,
            duration: Long,
            metadata: AudioTag,
            mobileType: Boolean
        ): Boolean {
            try {
                // A failure in saveMetadataOrThrow is logged with the file id and returned as
                // false.
                withContext(Dispatchers.IO) { saveMetadataOrThrow(metadata, fileId, id, duration, mobileType) }
                return true
            } catch (e: Exception) {
                Logger2.errorWithCause("MetadataRetriever", "SongId = $fileId", e)
            }
            return false
        }
    }

    /**
     * Of these four callbacks, processTracks calls only onTrackProgress and onTrackCached.
     */
    interface SyncListener {
        fun onTrackProgress(total: Int, done: Int, title: String)
        fun onSongId(songId: String)
        fun onTrackCached(song: Song)
        fun onTrackStarted(numberTotal: Int, song: Song)
    }
}
