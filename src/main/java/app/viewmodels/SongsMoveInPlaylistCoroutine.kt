/*
 * Runs PlaylistSongMover for two songs of a playlist on the IO dispatcher and publishes its
 * Boolean result in the given LiveData.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.model.Song
import app.repository.PlaylistSongMover
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SongsMoveInPlaylistCoroutine(
    private val data: MutableLiveData<Boolean>,
    private val playlistId: Int,
    private val from: Song,
    private val to: Song
) {
    suspend operator fun invoke() {
        // The value is set after withContext returns, back on the caller's main context where
        // LiveData.value may be set.
        data.value = withContext(Dispatchers.IO) {
            PlaylistSongMover(playlistId, from, to)
        }
    }
}
