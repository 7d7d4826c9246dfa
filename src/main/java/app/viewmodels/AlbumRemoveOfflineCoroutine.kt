/*
 * Drops an album's offline copies through the repository, then marks the in-memory album as not
 * downloaded, asks the app to refresh song lists and reports true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendRefreshSongList
import app.model.Album
import app.repository.SongRepository

class AlbumRemoveOfflineCoroutine(
    private val viewModel: AlbumListViewModel,
    private val album: Album,
    private val result: MutableLiveData<Boolean>
) {
    suspend operator fun invoke() {
        SongRepository.removeOfflineCopies(getApplication(viewModel), album)
        // Reached only if removeOfflineCopies returns without throwing; otherwise result is never set.
        album.isDownloaded = false
        getApplication(viewModel).sendRefreshSongList()
        // Setting value is a main-thread call, so this must run on the main dispatcher.
        result.value = true
    }

}
