/*
 * Deletes a playlist by its id on the IO dispatcher and sets the result to true once that call
 * returns.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.model.Playlist
import app.repository.DeletePlaylistLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun playlistDeleteCoroutine(
    playlist: Playlist,
    result: MutableLiveData<Boolean>
) {
    val id = playlist.id

    withContext(Dispatchers.IO) {
        DeletePlaylistLambda(id)()
    }

    result.value = true
}
