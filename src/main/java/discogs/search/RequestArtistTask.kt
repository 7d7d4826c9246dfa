/*
 * Fetches artist data by id on the IO dispatcher and delivers it to the given LiveData, or
 * delivers null after logging any exception.
 */
package discogs.search

import androidx.lifecycle.MutableLiveData
import android.app.Application
import app.util.Logger2
import discogs.GetArtistCall
import discogs.model.TrackMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Request artist details
 */
internal suspend fun requestArtistTask(viewModel: DiscogsViewModel, artistId: Long, data: MutableLiveData<TrackMetadata?>) {
    // The assignment runs after withContext returns, back on the caller's dispatcher.
    // viewModelScope uses the main dispatcher, so setting value directly is allowed.
    data.value = try {
        val application = viewModel.getApplication<Application>()
        withContext(Dispatchers.IO) {
            GetArtistCall(
                artistId,
                application
            ).execute()
        }
    } catch (e: Exception) {
        Logger2.logException(e)
        null
    }
}
