/*
 * Clears a folder's blacklist status on the IO dispatcher, then broadcasts a song-list refresh and
 * reports success through the given LiveData.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendRefreshSongList
import app.model.Folder
import app.repository.SetBlacklistStatusJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FolderViewModel.removeFromBlacklist(folder: Folder, result: MutableLiveData<Boolean>) {

    val fileId = folder.fileId
    val sourceId = folder.sourceId
    withContext(Dispatchers.IO){ SetBlacklistStatusJob(fileId, sourceId, false, false).run() }
    getApplication<Application>().sendRefreshSongList()
    // Reached only if the job did not throw; assigning value requires the main thread.
    result.value = true
}
