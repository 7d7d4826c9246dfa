/*
 * Clears the stored info for the artist on the IO dispatcher. It then cancels any running artist
 * load, starts a new request, and sets result to true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun ArtistViewModel.artistDeleteInfoAction(artistId: String, result: MutableLiveData<Boolean>) {
    withContext(Dispatchers.IO) {
        app.repository.clearArtistInfo(artistId)
    }

    loadJob?.cancel()
    loadJob = viewModelScope.launch { requestArtists() }

    result.value = true
}
