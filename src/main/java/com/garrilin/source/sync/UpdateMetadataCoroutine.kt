/*
 * Rewrites the tags of one remote song by downloading the file into the app cache, editing it in
 * place, uploading it back and clearing the song's metadata status in the database. The
 * preconditions run first: the song must not be local, the source must be writable, and the user
 * must own the song or have modify permission. Nothing is downloaded when any of them fails. One
 * shared progress counter feeds both the download listener and the upload reporter. The temporary
 * file and its stream are released on every exit, and a failed step surfaces as an exception.
 */
package com.garrilin.source.sync

import android.content.Context
import com.garrilin.R
import com.garrilin.source.downloader.FileDownloader
import app.db.AppDatabase
import app.source.DownloadChecker
import app.source.SourceException
import app.sync.retrieval.ProgressReporter
import app.sync.retrieval.SyncProgressListener
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.requests.MediaRequest
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class UpdateMetadataCoroutine(
    private val request: MediaRequest.Update,
    private val retriever: MetadataRetriever,
    private val context: Context
) {

    suspend operator fun invoke(): Boolean {

        val track = request.song

        // This check runs before requireSource, so a local song fails with an
        // IllegalArgumentException that names its sourceId.
        require(!DownloadChecker.isLocal(track)) {
            "sourceId is ${track.sourceId}"
        }

        val source = DownloadChecker.requireSource(track)

        // The downloader is created once and kept on the retriever, so later calls reuse it. Its
        // listener is replaced on each run.
        if (retriever.downloader == null) {
            retriever.downloader = FileDownloader(context, null)
        }
        val downloader = retriever.downloader!!

        check(!source.isReadOnly(context)) {
            "source is Read-Only"
        }

        val isValid = track.isOwner || source.getPermissions(context, track.fileId).canModifyContent

        if (!isValid) {
            throw SourceException.PermissionException(context.getString(R.string.authorization_required), 2)
        }

        // Shared by the download and upload listeners
        val progress = Ref.LongRef()
        downloader.listener = SyncProgressListener(progress, retriever, track)

        // The file is named after the song's file, so an older copy with the same name is deleted
        // before a fresh empty file is created.
        val temporaryUpdateFile = File(context.cacheDir, track.fileName)
        var inputStream: FileInputStream? = null

        try {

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
                    newMetadata = request.audioTag,
                    newArtworkUri = request.newArtworkUri,
                    context = context,
                    removeArtwork = request.removeArtwork
                )
            }

            inputStream = FileInputStream(temporaryUpdateFile)
            source.upload(context, track.fileId, inputStream, ProgressReporter(progress, retriever, track)::reportProgress)

            // This runs only after the upload returns without throwing.
            AppDatabase.SqlHelpers.instance.resetMetadataStatus(track.fileId, track.sourceId)

        } catch (e: NoSuchMethodError) {
            // A method missing at runtime is reported as an I/O failure
            throw IOException(e)

        } catch (e: Exception) {
            throw e

        } finally {
            // The stream is closed before the file is deleted. When a failure comes before the
            // upload, the stream was never opened, so only the file is removed.
            inputStream?.close()
            if (temporaryUpdateFile.exists()) {
                temporaryUpdateFile.delete()
            }
        }
        return true
    }
}
