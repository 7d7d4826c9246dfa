/*
 * Fills the view model's backup list. It sets loading, fetches Drive backup files on the IO
 * dispatcher only when app-data Drive access is connected, and sorts them newest first. It then
 * publishes the list and clears loading. The LiveData writes use value, so load must be called on
 * the main thread.
 */
package app.backup

import android.app.Application
import app.source.dropbox.GoogleDriveSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackupFilesLoader(private val viewModel: BackupViewModel) {

    suspend fun load() {
        viewModel.loading.value =  true
        val list = ArrayList<BackupFile>()
        val context = viewModel.getApplication<Application>()
        if (GoogleDriveSource.isAppDataConnected(context)) {
            val driveFiles = withContext(Dispatchers.IO) {
                viewModel.getDriveBackupFilesCoroutine()
            }
            list.addAll(driveFiles)
        }
        // When Drive is not connected, an empty list is still published, so observers get an empty
        // list rather than no update.
        if (list.size > 1) {
            list.sortWith(BackupFileDateComparator())
        }

        viewModel.backupFiles.value = list
        viewModel.loading.value =  false
    }

    // Newest backups first
    class BackupFileDateComparator : Comparator<BackupFile> {
        override fun compare(o1: BackupFile, o2: BackupFile): Int {
            // The arguments are swapped to get descending order; with dates 5 and 9,
            // compareValues(9, 5) is positive, so 9 comes first.
            return compareValues(o2.date, o1.date)
        }

    }


}
