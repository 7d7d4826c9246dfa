/*
 * Starts a download of one song through AppUtil with the application context, then sets the result
 * to true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.model.Song
import app.util.AppUtil

internal class SaveOfflineJob(
    private val viewModel: SongsViewModel,
    private val song: Song,
    private val result: MutableLiveData<Boolean>
) {
    fun run() {
        val context = getApplication(viewModel)
        AppUtil.downloadSong(
            context,
            song
        )
        // This is reached only after downloadSong returns; a throw there leaves the result unset.
        result.value = true
    }
}
