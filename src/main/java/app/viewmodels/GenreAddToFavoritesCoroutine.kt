package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.application
import app.menu.dispatch.sendLocalAction
import app.model.Genre
import app.repository.SongRepository

internal class GenreAddToFavoritesCoroutine(
        private val viewModel: GenreViewModel,
        private val genre: Genre,
        private val result: MutableLiveData<Boolean>
) {
    suspend fun run() {
        SongRepository.addToFavorites(application, genre)
        genre.isFavorite = true

        // Sent only after addToFavorites returns and the flag is set. The result is posted last.
        application.sendLocalAction("com.garrilin.broadcast.refresh_favorites_list")
        result.value = true
    }

    private val application
        get() = viewModel.application
}
