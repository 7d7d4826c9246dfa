package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.model.Song
import app.repository.DeletePlaylistSongLambda
import app.repository.SongRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun songsRemoveFromPlaylistAll(
    songs: ArrayList<Song>,
    playlistId: Int,
    result: MutableLiveData<Boolean>,
) {
    val updatedSongs = SongRepository.reloadSongs(songs)
    // Each song is deleted in its own IO switch, one after another, all with the same playlist id.
    for (song in updatedSongs) {
        withContext(Dispatchers.IO) {
            DeletePlaylistSongLambda(playlistId, song)()
        }
    }
    result.postValue(true)
}
