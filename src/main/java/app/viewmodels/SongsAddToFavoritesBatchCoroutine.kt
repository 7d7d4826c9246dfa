/*
 * Marks a batch of songs as favorites on the IO dispatcher, broadcasts a favorites-list refresh
 * and reports true.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendLocalAction
import app.model.Song
import app.repository.SongFavoriteBatchUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun songsAddToFavoritesBatchCoroutine(
    viewModel: SongsViewModel,
    songs: ArrayList<Song>,
    result: MutableLiveData<Boolean>
) {


    withContext(Dispatchers.IO) {
        // Song ids go in as strings, with 1 as the flag value that the single-song favorite path
        // also uses.
        SongFavoriteBatchUpdater(1, ArrayList(songs.map { it.id.toString() }))
    }

    val context = viewModel.getApplication<Application>()
    context.sendLocalAction("com.garrilin.broadcast.refresh_favorites_list")

    result.value = true
}
