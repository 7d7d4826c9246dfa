/*
 * Runs a Discogs search on the IO dispatcher and publishes the result to the view model's
 * LiveData, publishing an empty result instead when the search fails.
 */
package discogs.search

import android.app.Application
import app.util.Logger2
import discogs.SearchCall
import discogs.model.ArtistSearchResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun searchTask(viewModel: DiscogsViewModel, query: String, type: String?) {
    try {
        val application = viewModel.getApplication<Application>()
        // Asks for 25 results. On failure an empty result is assigned, so the progress bar goes.
        viewModel.results.value = withContext(Dispatchers.IO) { SearchCall(25, query, type, application).execute() }
    } catch (e: Exception) {
        Logger2.logException(e)
        // Every pagination count is zero and both page links are null, so the list shows no rows
        // while SearchResultsObserver still runs.
        viewModel.results.value = ArtistSearchResult(
            ArtistSearchResult.Pagination(0, 0, 0, 0, ArtistSearchResult.Pagination.Urls(null, null)),
            emptyList()
        )
    }
}
