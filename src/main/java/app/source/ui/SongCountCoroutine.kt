/*
 * Counts all songs for the source's id (null when no source is given) off the main thread, then
 * posts the count to the LiveData.
 */
package app.source.ui

import androidx.lifecycle.MutableLiveData
import app.repository.SongRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.source.MusicSource

internal suspend fun countSongs(source: MusicSource?, liveData: MutableLiveData<Long>) {
    val count = withContext(Dispatchers.IO) {
        SongRepository.countSongs(source?.id)
    }
    liveData.postValue(count)
}
