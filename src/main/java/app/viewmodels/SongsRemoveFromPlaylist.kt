/*
 * Deletes one song from the playlist with the given id on the IO dispatcher, then posts true, with
 * no song-list refresh.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.model.Song
import app.repository.DeletePlaylistSongLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun songsRemoveFromPlaylist(
    playlistId: Int,
    song: Song,
    result: MutableLiveData<Boolean>,
) {
    withContext(Dispatchers.IO) {
        DeletePlaylistSongLambda(playlistId, song)()
    }
    result.postValue(true)
}
