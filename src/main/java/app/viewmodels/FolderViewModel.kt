package app.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.model.Folder
import kotlinx.coroutines.Job

class FolderViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Null until the first folder request posts a list.
     */
    val folders = MutableLiveData<ArrayList<Folder>>()

    var job: Job? = null

}
