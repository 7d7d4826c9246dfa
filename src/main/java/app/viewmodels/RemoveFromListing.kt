/*
 * Removes a folder from the listing on the IO dispatcher, recursively when asked, then broadcasts
 * a song-list refresh and posts true to the caller's LiveData.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendRefreshSongList
import app.model.Folder
import app.repository.SongRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FolderViewModel.removeFromListing(
    folder: Folder,
    recursive: Boolean,
    result: MutableLiveData<Boolean>,
) {
    val fileId = folder.fileId
    val sourceId = folder.sourceId
    withContext(Dispatchers.IO) { SongRepository.removeFromListingJob(fileId, sourceId, recursive) }
    getApplication<Application>().sendRefreshSongList()
    // Reached only if the removal job returns without throwing.
    result.value = true
}
