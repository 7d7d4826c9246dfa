package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.model.Folder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FolderViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Null until the first folder request posts a list.
     */
    val folders = MutableLiveData<ArrayList<Folder>>()

    var job: Job? = null

    /**
     * Loads the subfolders of [subPath] (the top folders when null); with [isListView] every folder
     * that holds songs instead. A running request is cancelled first.
     */
    fun fetchFolders(subPath: Folder?, isListView: Boolean) {
        job?.cancel()
        job = viewModelScope.launch {
            FolderRequestFoldersCoroutine(isListView, this@FolderViewModel, subPath).run()
        }
    }
}
