/*
 * Maps the songs' ids to strings and passes them, together with 0, to SongFavoriteBatchUpdater on
 * the IO dispatcher. It then broadcasts a favourites-list refresh and sets result to true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.sendLocalAction
import app.model.Song
import app.repository.SongFavoriteBatchUpdater
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SongsViewModel.songsRemoveFavoritesListAction(list: ArrayList<Song>, result: MutableLiveData<Boolean>) {
    withContext(Dispatchers.IO) {
        SongFavoriteBatchUpdater(0, ArrayList(list.map { it.id.toString() }))
    }
    sendLocalAction(getApplication(), "com.garrilin.broadcast.refresh_favorites_list")
    result.value = true
}
