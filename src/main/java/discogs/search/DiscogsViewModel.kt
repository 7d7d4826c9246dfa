/*
 * Holds the search results for the Discogs search screen and runs each search in the view model's
 * own coroutine scope, which then publishes to results.
 */
package discogs.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import discogs.model.ArtistSearchResult
import kotlinx.coroutines.launch

class DiscogsViewModel(application: Application) : AndroidViewModel(application) {
    val results = MutableLiveData<ArtistSearchResult>()

    fun search(query: String, type: String?) {
        // Each call launches its own coroutine and earlier ones are not cancelled, so results
        // keeps whichever search finishes last.
        viewModelScope.launch { searchTask(this@DiscogsViewModel, query, type) }
    }
}
