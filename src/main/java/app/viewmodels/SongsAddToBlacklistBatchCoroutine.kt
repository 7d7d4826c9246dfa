/*
 * Marks all given songs as blacklisted in one call on the IO dispatcher, then asks the app to
 * refresh song lists and reports true.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendRefreshSongList
import app.model.Song
import app.repository.SetBlacklistAllLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun songsAddToBlacklistBatchCoroutine(
    viewModel: SongsViewModel,
    songs: ArrayList<Song>,
    result: MutableLiveData<Boolean>
) {

    withContext(Dispatchers.IO) {
        SetBlacklistAllLambda(songs, true)()
    }

    // Sent after the write, so the refreshed list reflects the new flags.
    viewModel.getApplication<Application>().sendRefreshSongList()
    result.value = true
}
