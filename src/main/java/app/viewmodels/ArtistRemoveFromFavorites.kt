/*
 * Removes the artist from favorites through the repository, clears its in-memory flag, broadcasts
 * a favorites-list refresh, then posts true to the caller's result.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendLocalAction
import app.model.Artist
import app.repository.SongRepository

suspend fun artistRemoveFromFavorites(
    viewModel: ArtistViewModel,
    artist: Artist,
    result: MutableLiveData<Boolean>,
) {
    SongRepository.removeFromFavorites(getApplication(viewModel), artist)
    artist.isFavorite = false

    getApplication(viewModel)
        .sendLocalAction("com.garrilin.broadcast.refresh_favorites_list")

    result.postValue(true)
}
