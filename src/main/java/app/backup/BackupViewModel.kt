/*
 * Holds the backup list and the loading flag as LiveData in an AndroidViewModel, so they outlive
 * configuration changes. Both have no value until BackupFilesLoader sets them.
 */
package app.backup

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class BackupViewModel(application: Application) : AndroidViewModel(application) {
    val backupFiles: MutableLiveData<List<BackupFile>> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData()
}
