/*
 * Hands a whole song list to AppUtil.downloadAll with the application context, then sets the
 * result flag to true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.model.Song
import app.util.AppUtil

internal class SaveOfflineResultJob(
    private val viewModel: SongsViewModel,
    private val songs: ArrayList<Song>,
    private val result: MutableLiveData<Boolean>
) {
    suspend fun run() {
        val context = getApplication(viewModel)
        AppUtil.downloadAll(context, songs)
        // This runs only after downloadAll returns, on the caller's dispatcher.
        result.value = true
    }
}
