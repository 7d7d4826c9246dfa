/*
 * Writes edited tags for a song. Local songs have their audio file rewritten and their database
 * row updated: on Android Q and later through a cache-dir copy written back via the content
 * resolver, otherwise in place at the resolved real path. Other songs only have their tags cached,
 * with artwork from an HTTP or content URI or cleared, and then get a new last-modified stamp.
 */
package app.viewmodels

import android.app.Application
import android.net.Uri
import android.os.Build
import androidx.core.net.toFile
import app.db.AppDatabase
import app.menu.dispatch.getApplication
import app.model.AudioTag
import app.model.Song
import app.networking.HttpClient
import app.networking.NetworkException
import app.repository.SongRepository
import app.source.DownloadChecker
import app.util.AppUtil
import app.util.copyStreamToFile
import com.garrilin.source.sync.MetadataRetriever
import com.garrilin.source.sync.updateSongFile
import com.google.android.exoplayer2.C
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

internal suspend fun updateMetadataInternal(
    song: Song,
    context: SongsViewModel,
    metadataHolder: AudioTag,
    uri: Uri?,
    deleteOriginal: Boolean,
): Boolean {
    val application = context.getApplication<Application>()
    val fileName = song.fileName

    // Local songs edit the real file; all others fall through to the cache-only path below.
    if (DownloadChecker.isLocal(song)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Tags are written to a cached copy, which is then copied back over the original
            val contentResolver = application.contentResolver
            val inputStream = contentResolver.openInputStream(song.fileUri)
            val copied = File(application.cacheDir, fileName)
            try {
                // Thrown inside try so the finally block still runs its cleanup.
                if (inputStream == null) throw FileNotFoundException(fileName)
                withContext(Dispatchers.IO) {
                    inputStream.copyStreamToFile(copied)
                }
                withContext(Dispatchers.IO) {
                    updateSongFile(copied, metadataHolder, uri, application, deleteOriginal)
                }
                // Mode "wt" truncates before writing, so a shorter tagged file leaves no trailing
                // bytes of the original; a null stream skips the write.
                contentResolver.openOutputStream(song.fileUri, "wt")?.use { outputStream ->
                    FileInputStream(copied).use { fileInputStream ->
                        withContext(Dispatchers.IO) {
                            fileInputStream.copyTo(outputStream)
                        }
                    }
                }
            } finally {
                inputStream?.close()
                // The cache copy is removed whether tagging succeeded or threw.
                copied.delete()
            }
            return AppDatabase.SqlHelpers.instance.updateMetadata(song.fileId, song.sourceId, metadataHolder, false)
        }
        // Before Q the file is edited in place, so a filesystem path is required.
        val path = withContext(Dispatchers.IO) {
            SongRepository.getRealPathFromUri(application, song.fileUri)
        }
        when {
            // A blank path, a missing file or an unreadable file each throw, so updateSongFile
            // only gets an existing readable file.
            path.isNullOrBlank() -> error("Path is null or blank")
            else -> File(path).apply {
                if (!exists())
                    throw FileNotFoundException(this.path)
                if (!canRead())
                    throw RuntimeException("Cannot Read File $path")
            }
        }.let { originalFile ->
            withContext(Dispatchers.IO) {
                updateSongFile(
                    originalFile,
                    metadataHolder,
                    uri,
                    application,
                    deleteOriginal
                )
            }
        }
        return AppDatabase.SqlHelpers.instance.updateMetadata(song.fileId, song.sourceId, metadataHolder, false)
    }
    val audioTagBytes: ByteArray? = when {
        // deleteOriginal takes precedence over any uri: the stored album art file is deleted and
        // artwork becomes null.
        deleteOriginal -> {
            AppUtil.getAlbumArtUri(song.fileId, song.sourceId).toFile().delete()
            null
        }
        uri == null -> null
        // The prefix match ignores case, so both http and https URIs are downloaded.
        uri.scheme?.startsWith("http", true) == true -> {
            val response = HttpClient.get(
                application,
                uri.toString(),
                null
            )
            // A failed response gives null artwork, not an error; read failures are wrapped as
            // NetworkException subtypes, and the response is closed on every path.
            if (response.response.isSuccessful) {
                try {
                    response.readBytes()
                } catch (e: JSONException) {
                    throw NetworkException.ParsingException(e)
                } catch (e: Exception) {
                    throw NetworkException.UnknownException(e)
                } finally {
                    response.close()
                }
            } else {
                response.close()
                null
            }
        }
        else -> {
            // Any other scheme is read through the content resolver; a null stream gives null
            // artwork.
            application.contentResolver.openInputStream(uri)?.use { inputStream ->
                inputStream.readBytes()
            }
        }
    }
    metadataHolder.artwork = audioTagBytes
    MetadataRetriever.cacheMetadata(song.fileId, song.sourceId, C.TIME_UNSET, metadataHolder, true)
    val currentTimeMillis = System.currentTimeMillis()
    // The result is the repository's answer to stamping the current time as the song's
    // last-modified value.
    return withContext(Dispatchers.IO) {
        SongRepository.setLastModified(song.fileId, song.sourceId, currentTimeMillis)
    }
}
