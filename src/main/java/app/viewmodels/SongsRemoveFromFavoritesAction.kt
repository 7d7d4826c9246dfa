package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.sendLocalAction
import app.model.Song
import app.repository.SongRepository

suspend fun SongsViewModel.songsRemoveFromFavoritesAction(song: Song, result: MutableLiveData<Boolean>) {

    // Favorites removal is done by resetting the song's favourite flag to 0.
    SongRepository.setFavorite(fileId = song.fileId, sourceId = song.sourceId, isFavorite = 0)

    sendLocalAction(getApplication(), "com.garrilin.broadcast.refresh_favorites_list")

    result.value = true

}
