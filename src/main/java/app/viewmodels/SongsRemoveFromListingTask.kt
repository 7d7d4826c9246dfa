/*
 * Deletes the given songs one after another inside a single IO block, then sends one song-list
 * refresh and posts true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendRefreshSongList
import app.model.Song
import app.repository.DeleteSongCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun songsRemoveFromListingTask(
    songs: ArrayList<Song>,
    viewModel: SongsViewModel,
    result: MutableLiveData<Boolean>,
) {
    withContext(Dispatchers.IO) {
        // An empty list deletes nothing but still triggers the refresh and posts true.
        songs.forEach { DeleteSongCoroutine(it)() }
    }
    getApplication(viewModel).sendRefreshSongList()
    result.postValue(true)
}
