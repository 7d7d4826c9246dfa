/*
 * Clears an album's favorite state. The repository removes the album from favorites, then the
 * in-memory flag is cleared, a local refresh-favorites broadcast is sent and the caller's LiveData
 * receives true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendLocalAction
import app.model.Album
import app.repository.SongRepository

class AlbumRemoveFavoritesCoroutine(
    private val viewModel: AlbumListViewModel,
    private val album: Album,
    private val result: MutableLiveData<Boolean>
) {
    suspend operator fun invoke() {
        SongRepository.removeFromFavorites(getApplication(viewModel), album)
        // Reached only if removeFromFavorites returns; an exception skips the flag, broadcast and
        // result.
        album.isFavorite = false
        getApplication(viewModel)
            .sendLocalAction("com.garrilin.broadcast.refresh_favorites_list")
        // Setting value needs the main thread, so invoke this from a main-dispatcher coroutine
        // such as viewModelScope.
        result.value = true
    }
}
