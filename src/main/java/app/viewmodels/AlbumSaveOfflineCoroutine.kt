/*
 * Starts an album download through AppUtil.downloadFrom and then reports true; an exception from
 * downloadFrom leaves the result unset.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.model.Album
import app.util.AppUtil

class AlbumSaveOfflineCoroutine(
    private val viewModel: AlbumListViewModel,
    private val album: Album,
    private val result: MutableLiveData<Boolean>
) {
    suspend operator fun invoke() {
        AppUtil.downloadFrom(getApplication(viewModel), album)
        result.value = true
    }
}
