/*
 * Calls SongRepository.removeOfflineCopies for a genre, clears its isDownloaded flag, broadcasts a
 * song list refresh and then sets the result LiveData to true. Each step runs only after the
 * previous one returns.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.application
import app.menu.dispatch.sendRefreshSongList
import app.model.Genre
import app.repository.SongRepository

internal class GenreRemoveOfflineCoroutine(
        private val viewModel: GenreViewModel,
        private val genre: Genre,
        private val result: MutableLiveData<Boolean>
) {
    suspend fun run() {
        SongRepository.removeOfflineCopies(application, genre)
        genre.isDownloaded = false

        // The refresh is sent only after removeOfflineCopies finishes and isDownloaded is cleared.
        application.sendRefreshSongList()
        result.value = true
    }

    private val application
        get() = viewModel.application
}
