/*
 * Writes new audio tags for a song on the IO dispatcher and, for a downloaded song with a
 * resolvable path, rescans the file so the media store sees them. The outcome goes to
 * errorLiveData. It gets null when no scan is started, the caught exception on failure, and
 * otherwise whatever ScanCompletedListener posts. SongMetadataUpdateCoroutine holds the arguments
 * so the update can run later as one suspend call.
 */
package app.viewmodels

import android.media.MediaScannerConnection
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.model.AudioTag
import app.model.Song
import app.repository.getRealPathFromUri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SongsViewModel.updateMetadata(
    song: Song,
    metadata: AudioTag?,
    fileUri: Uri?,
    updateFile: Boolean,
    errorLiveData: MutableLiveData<Exception?>
) {
    try {
        withContext(Dispatchers.IO) {
            // A null metadata skips the write, but a downloaded song is still rescanned.
            if (metadata != null) updateMetadataInternal(song, this@updateMetadata, metadata, fileUri, updateFile)
        }
        if (song.isDownloaded) {
            val path =
                withContext(Dispatchers.IO) { getRealPathFromUri(getApplication(), song.fileUri) }
            if (path != null) {
                // Rescan the file so the media store picks up the new tags
                MediaScannerConnection.scanFile(
                    getApplication(),
                    arrayOf(path),
                    null,
                    ScanCompletedListener(errorLiveData)
                )
            } else {
                // With no path no scan runs, so null is posted here to signal completion.
                errorLiveData.value = null
            }
        } else errorLiveData.value = null
    } catch (e: Exception) {
        errorLiveData.value = e
    }
}

/** Runs [updateMetadata] on [viewModel] with these arguments. */
class SongMetadataUpdateCoroutine(
    private val viewModel: SongsViewModel,
    private val song: Song,
    private val metadata: AudioTag?,
    private val fileUri: Uri?,
    private val updateFile: Boolean,
    private val errorLiveData: MutableLiveData<Exception?>
) {
    suspend operator fun invoke() = viewModel.updateMetadata(song, metadata, fileUri, updateFile, errorLiveData)
}
