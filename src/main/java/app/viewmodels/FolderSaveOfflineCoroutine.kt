/*
 * Runs AppUtil.downloadFrom for one folder with the view model's application, then sets the
 * caller's result LiveData to true after that call returns.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.application
import app.model.Folder
import app.util.AppUtil

internal class FolderSaveOfflineCoroutine(
        private val viewModel: FolderViewModel,
        private val folder: Folder,
        private val result: MutableLiveData<Boolean>
) {
    suspend fun run() {
        AppUtil.downloadFrom(application, folder)
        result.value = true
    }

    private val application
        get() = viewModel.application
}
