package com.garrilin.source.sync

import android.content.Context
import com.garrilin.R
import com.garrilin.source.downloader.FileDownloader
import app.db.AppDatabase
import kotlin.jvm.internal.u_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listeners.DownloadListener
import listeners.UploadListener
import music.requests.MediaRequest
import sources.SourceException
import sources.SourceManager
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Downloads the track to the cache, rewrites its tags and artwork there, then uploads the file
 * back to its source.
 */
class UpdateMetadataCoroutine(
    private val request: MediaRequest.UpdateRequest,
    private val retriever: MetadataRetriever,
    private val context: Context
) {

    suspend operator fun invoke(): Boolean {

        val track = request.song

        require(!SourceManager.isInvalid(track)) {
            "sourceId is ${track.sourceId}"
        }

        val source = SourceManager.getSource(track)

        // Created once and kept on the retriever, so later updates reuse the same downloader.
        if (retriever.downloader == null) {
            retriever.downloader = FileDownloader(context, null)
        }
        val downloader = retriever.downloader!!

        check(!source.isReadOnly(context)) {
            "source is Read-Only"
        }

        // The access check only runs when the track is not already authorized.
        val isValid = track.isAuthorized || source.checkAccess(context, track.path).isGranted

        if (!isValid) {
            throw SourceException.PermissionException(context.getString(R.string.authorization_required), 2)
        }

        // Shared by the download and upload listeners
        val progress = u_2()
        // Replaces any listener left on the shared downloader by an earlier update.
        downloader.listener = DownloadListener(progress, retriever, track)

        val temporaryUpdateFile = File(context.cacheDir, track.fileName)
        var inputStream: FileInputStream? = null

        try {

            // Starting from a fresh empty file keeps stale bytes from an earlier run out of the
            // upload.
            if (temporaryUpdateFile.exists()) {
                temporaryUpdateFile.delete()
            }

            temporaryUpdateFile.createNewFile()

            val isSuccess = downloader.download(context, track, temporaryUpdateFile)

            if (!isSuccess) {
                throw IOException("File download failed")
            }

            withContext(Dispatchers.IO) {
                updateSongFile(
                    file = temporaryUpdateFile,
                    tag = request.audioTag,
                    trackArt = request.newArtworkUri,
                    context = context,
                    isUpdate = request.removeArtwork
                )
            }

            inputStream = FileInputStream(temporaryUpdateFile)
            source.upload(context, track.path, inputStream, UploadListener(progress, retriever, track))

            // Reached only when the upload returned without throwing.
            AppDatabase.getInstance().blacklistItems(track.path, track.sourceId)

        } catch (e: NoSuchMethodError) {
            // A method missing at runtime is reported as an I/O failure
            throw IOException(e)

        } catch (e: Exception) {
            throw e

        } finally {
            // Runs on success and failure alike, so the cached copy never outlives this call.
            inputStream?.close()
            if (temporaryUpdateFile.exists()) {
                temporaryUpdateFile.delete()
            }
        }
        // Failures surface as exceptions, so this never returns false.
        return true
    }
}
