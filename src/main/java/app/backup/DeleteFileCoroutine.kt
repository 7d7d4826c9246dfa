/*
 * Deletes a backup file from the Google Drive app-data space and reports the outcome through
 * requestIntent. The loading flag is turned on and off around the work.
 */
package app.backup

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.source.dropbox.GoogleDriveSource
import app.util.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BackupViewModel.deleteFileCoroutine(
    backupFile: BackupFile,
    requestIntent: MutableLiveData<Boolean>
) {
    // LiveData.value must be set on the main thread, so this function is expected to run there.
    // Only the network call moves to Dispatchers.IO.
    loading.value = true
    // Sources other than Google Drive give false without any attempt. A null Drive client or any
    // thrown exception is logged and also gives false.
    val success = when (backupFile.source) {
        BackupFile.Source.GOOGLE_DRIVE -> {
            withContext(Dispatchers.IO) {
                val application: Application = getApplication()
                val driveId = backupFile.id
                try {
                    val drive =
                        GoogleDriveSource.buildAppDataDrive(application)
                            ?: throw IllegalStateException("AppDrive is null")
                    drive.files().delete(driveId).execute()
                    true
                } catch (exception: Exception) {
                    Logger2.logError("GDSource", exception)
                    false
                }
            }
        }
        else -> false
    }
    loading.value = false
    requestIntent.value = success
}
