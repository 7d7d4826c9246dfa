/*
 * Deletes one song on the IO dispatcher, then sends a song-list refresh and posts true to the
 * result.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendRefreshSongList
import app.model.Song
import app.repository.DeleteSongCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun songsRemoveFromListing(
    song: Song,
    viewModel: SongsViewModel,
    result: MutableLiveData<Boolean>,
) {
    withContext(Dispatchers.IO) {
        DeleteSongCoroutine(song)()
    }
    // This runs only after the delete has returned, so the refresh follows the finished delete.
    getApplication(viewModel).sendRefreshSongList()
    result.postValue(true)
}
