/*
 * Renames a song first at its source and then locally, both on IO, and reports null on success or
 * the thrown exception.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.model.Song
import app.source.DownloadChecker
import app.repository.RenameSongLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RenameSongsJob(
    private val song: Song,
    private val newName: String,
    private val result: MutableLiveData<Exception?>,
    private val viewModel: SongsViewModel
) {
    suspend fun run() {
        try {
            // A throw here or in either rename lands in the catch, and a failed source rename
            // means the local rename never runs.
            val source = DownloadChecker.requireSource(song)
            withContext(Dispatchers.IO) {
                source.rename(
                    getApplication(viewModel),
                    newName,
                    song.fileId,
                    !song.isOwner
                )
            }
            withContext(Dispatchers.IO) { RenameSongLambda(song, newName)() }
            result.value = null
        } catch (ex: Exception) {
            result.value = ex
        }
    }
}
