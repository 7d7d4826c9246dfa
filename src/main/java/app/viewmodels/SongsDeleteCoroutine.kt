/*
 * Deletes a song in two steps on the IO dispatcher: first its file at the source DownloadChecker
 * resolves, then its row through DeleteSongCoroutine. Any exception from resolving or either step
 * is caught and delivered as the error value; success delivers null.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.model.Song
import app.repository.DeleteSongCoroutine
import app.source.DownloadChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SongsDeleteCoroutine(
    private val song: Song,
    private val error: MutableLiveData<Exception?>,
    private val viewModel: SongsViewModel
) {
    suspend operator fun invoke() {
        var e: Exception? = null
        try {
            val source = DownloadChecker.requireSource(song)
            withContext(Dispatchers.IO) {
                source.delete(getApplication(viewModel), song.fileId, !song.isOwner)
            }
            withContext(Dispatchers.IO) {
                // Runs only after the file delete returned, so a failed file delete leaves the row
                // in place.
                DeleteSongCoroutine(song).invoke()
            }
        } catch (ex: Exception) {
            e = ex
        }
        error.value = e
    }
}
