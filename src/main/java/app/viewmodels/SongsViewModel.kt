package app.viewmodels

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.menu.dispatch.getApplication
import app.model.AudioTag
import app.model.ItemLoader
import app.model.Song
import app.util.Logger2
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SongsViewModel(application: Application) : AndroidViewModel(application) {

    val songs = MutableLiveData<ArrayList<Song>>()
    private var hasMoreRows = false

    var loadJob: Job? = null

    private suspend fun fetchAsync(loader: ItemLoader, reset: Boolean) {
        var existingList = songs.value ?: ArrayList()
        if (reset) {
            // A reset reloads at least as many rows as are already shown, e.g. 400 loaded gives
            // limit 400, 100 loaded gives 250.
            val limit = if (existingList.size > 250) existingList.size else 250
            val result = loader.create(getApplication(), limit.toString(), false)
            existingList = result
            // A full page means more rows may remain; a short page means the end was reached.
            hasMoreRows = result.size >= limit
        } else {
            // "offset,count" page request
            val offset = existingList.size
            // With 500 rows loaded this requests "500,250".
            val limit = offset.toString() + "," + 250
            val result = loader.create(getApplication(), limit, false)
            // An empty page ends paging; any non-empty page allows another request.
            if (result.isEmpty()) {
                hasMoreRows = false
            } else {
                hasMoreRows = true
                existingList.addAll(result)
            }
        }
        songs.value = existingList
        Logger2.debug(
            "SongList",
            "fetch, reset = $reset, hasMoreRows = $hasMoreRows, count = ${existingList.size}"
        )
    }

    fun loadMore(index: Int, loader: ItemLoader?) {
        if (!hasMoreRows || loader == null)
            return
        val songs = this.songs.value
        // Fetches once index is within 50 rows of the end, e.g. index 451 of 500.
        if (index > (songs?.size ?: 0) - 50) {
            // Cleared before launching so repeated calls don't start overlapping fetches;
            // fetchAsync sets it again.
            hasMoreRows = false
            loadJob = viewModelScope.launch {
                fetchAsync(loader, false)
            }
        }
    }

    fun updateSong(
        song: Song,
        metadata: AudioTag?,
        artwork: Uri?,
        updateFileMetaData: Boolean
    ): MutableLiveData<Exception?> {
        val result = MutableLiveData<Exception?>()
        viewModelScope.launch {
            updateMetadata(
                song,
                metadata,
                artwork,
                updateFileMetaData,
                result
            )
        }
        // Returned before the update finishes; callers observe it rather than wait.
        return result
    }
}
