/*
 * Loads playlists on the IO dispatcher and publishes them through one LiveData that each call
 * returns at once, before the data arrives. Every call cancels the previous load, so a slower
 * earlier query cannot overwrite a newer result.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.menu.dispatch.getApplication
import app.model.Playlist
import app.repository.GetAllPlaylistLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlaylistViewModel(application: Application) : AndroidViewModel(application) {
    private val playlists = MutableLiveData<ArrayList<Playlist>>()
    private var job: Job? = null

    fun loadPlaylists(
        isList: Boolean,
        showRecent: Boolean,
        mediaId: Int?
    ): MutableLiveData<ArrayList<Playlist>> {
        // Cancel before relaunching, since the job field tracks only the latest load.
        job?.cancel()

        job = viewModelScope.launch {
            val songList = arrayListOf<Playlist>()

            val application = getApplication<Application>()

            // No selection arguments at all when there is no media id
            val args = if (mediaId != null) arrayOf(mediaId.toString()) else null

            songList.addAll(
                withContext(Dispatchers.IO) {
                    GetAllPlaylistLambda(args, isList, showRecent, application)()
                }
            )

            // Set back on viewModelScope's main dispatcher, as the LiveData value setter requires.
            playlists.value = songList
        }

        return playlists
    }

}
