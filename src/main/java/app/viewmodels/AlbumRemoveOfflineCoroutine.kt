package app.viewmodels

import androidx.lifecycle.MutableLiveData
import android.app.Application
import app.menu.dispatch.sendRefreshSongList
import app.model.Album
import app.repository.SongRepository

class AlbumRemoveOfflineCoroutine(
    private val viewModel: AlbumListViewModel,
    private val album: Album,
    private val result: MutableLiveData<Boolean>
) {
    suspend operator fun invoke() {
        SongRepository.cleanLibrary(viewModel.getApplication<Application>(), album)
        // Reached only if cleanLibrary returns without throwing; otherwise result is never set.
        album.isDownloaded = false
        viewModel.getApplication<Application>().sendRefreshSongList()
        result.value = true
    }

}
