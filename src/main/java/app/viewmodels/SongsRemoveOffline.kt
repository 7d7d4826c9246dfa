/*
 * Removes the song's offline copy on the IO dispatcher using the application context, then sends a
 * song-list refresh and posts true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendRefreshSongList
import app.model.Song
import app.repository.removeSongOffline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun songsRemoveOffline(viewModel: SongsViewModel, song: Song, result: MutableLiveData<Boolean>) {
    withContext(Dispatchers.IO) {
        removeSongOffline(getApplication(viewModel), song)
    }
    // The refresh is sent only after the IO removal has returned.
    getApplication(viewModel).sendRefreshSongList()
    result.postValue(true)
}
