/*
 * Runs SetBlacklistAllLambda with false over all the listed songs on the IO dispatcher. It then
 * broadcasts a song-list refresh and sets result to true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.sendRefreshSongList
import app.model.Song
import app.repository.SetBlacklistAllLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SongsViewModel.songsRemoveBlacklistedListAction(list: ArrayList<Song>, result: MutableLiveData<Boolean>) {
    withContext(Dispatchers.IO) {
        SetBlacklistAllLambda(list, false)()
    }
    sendRefreshSongList(getApplication())
    result.value = true
}
