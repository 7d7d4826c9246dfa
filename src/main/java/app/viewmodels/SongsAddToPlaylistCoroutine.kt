/*
 * Adds one song, keyed by its file and source ids, to a playlist at the given play order on the IO
 * dispatcher, then reports true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.model.Song
import app.repository.AddSongToPlaylistLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun songsAddToPlaylistCoroutine(
    playlistId: Int,
    song: Song,
    playOrder: Int,
    result: MutableLiveData<Boolean>
) {
    val fileId = song.fileId
    val sourceId = song.sourceId

    withContext(Dispatchers.IO) {
        AddSongToPlaylistLambda(playlistId, fileId, sourceId, playOrder).invoke()
    }

    result.value = true
}
