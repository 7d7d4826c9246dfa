package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.application
import app.menu.dispatch.sendLocalAction
import app.model.Genre
import app.repository.SongRepository

internal class GenreRemoveFromFavoritesCoroutine(
        private val viewModel: GenreViewModel,
        private val genre: Genre,
        private val result: MutableLiveData<Boolean>
) {
    suspend fun run() {
        SongRepository.removeFromFavorites(application, genre)
        genre.isFavorite = false

        // Sent only after removeFromFavorites returns and the flag is cleared. The result is posted
        // last.
        application.sendLocalAction("com.garrilin.broadcast.refresh_favorites_list")
        result.value = true
    }

    private val application
        get() = viewModel.application
}
