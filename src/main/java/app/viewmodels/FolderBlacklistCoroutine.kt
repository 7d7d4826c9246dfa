/*
 * Blacklists a folder, recursively if asked, by running SetBlacklistStatusJob with its file and
 * source ids on the IO dispatcher. It then requests a song list refresh and sets the result
 * LiveData to true.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendRefreshSongList
import app.model.Folder
import app.repository.SetBlacklistStatusJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FolderViewModel.addToBlacklist(folder: Folder, recursive: Boolean, resultLiveData: MutableLiveData<Boolean>) {
    val folderId = folder.fileId
    val sourceId = folder.sourceId
    withContext(Dispatchers.IO) {
        SetBlacklistStatusJob(folderId, sourceId, true, recursive).run()
    }
    // Sent only after the blacklist job has returned.
    sendRefreshSongList(getApplication())
    resultLiveData.value = true
}
