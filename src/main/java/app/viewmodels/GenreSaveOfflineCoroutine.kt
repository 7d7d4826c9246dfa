/*
 * Runs AppUtil.downloadFrom for one genre with the view model's application, then sets the
 * caller's result LiveData to true after that call returns.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.application
import app.model.Genre
import app.util.AppUtil

internal class GenreSaveOfflineCoroutine(
        private val viewModel: GenreViewModel,
        private val genre: Genre,
        private val result: MutableLiveData<Boolean>
) {
    suspend fun run() {
        AppUtil.downloadFrom(application, genre)
        result.value = true
    }

    private val application
        get() = viewModel.application
}
