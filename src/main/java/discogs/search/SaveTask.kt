/*
 * Saves artist data through ArtistInfoInserter on the IO dispatcher, then sets true on the given
 * LiveData.
 */
package discogs.search

import androidx.lifecycle.MutableLiveData
import app.repository.ArtistInfoInserter
import discogs.model.TrackMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveTask(name: String?, release: TrackMetadata, data: MutableLiveData<Boolean>) {
    // A null name falls back to the metadata's own name.
    val artistName = name ?: release.name
    withContext(Dispatchers.IO) { ArtistInfoInserter(release, artistName).insert() }
    data.setValue(true)
}
