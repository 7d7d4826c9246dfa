package discogs.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import discogs.model.ArtistSearchResult

class DiscogsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Kept in the ViewModel so results outlive the activity across configuration changes.
     */
    val results = MutableLiveData<ArtistSearchResult>()
}
