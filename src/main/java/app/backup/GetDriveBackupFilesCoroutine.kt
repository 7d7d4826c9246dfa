/*
 * Lists the backup archives in the Google Drive app-data space and maps them to BackupFile
 * entries. A failure while building the client or listing is logged, and the function then returns
 * an empty list.
 */
package app.backup

import android.app.Application
import app.menu.dispatch.getApplication
import app.source.dropbox.GoogleDriveSource
import app.util.Logger2

suspend fun BackupViewModel.getDriveBackupFilesCoroutine(): ArrayList<BackupFile> {
    val backupFiles = arrayListOf<BackupFile>()
    val application: Application = getApplication()
    val files = try {
        val drive =
            GoogleDriveSource.buildAppDataDrive(application)
                ?: throw IllegalStateException("AppDrive is null")
        // Only the first page is read: up to 100 files whose names contain backup.zip.
        val result = drive.files().list()
            .setQ("name contains 'backup.zip'")
            .setSpaces("appDataFolder")
            .setFields("nextPageToken, *")
            .setPageSize(100)
            .execute()
        result
    } catch (exception: Exception) {
        Logger2.logError("GDSource", exception)
        null
    }
    if (files != null) {
        for (file in files.files) {
            val id = file!!.id
            // A missing creation time or size becomes 0L. createdTime.value is in milliseconds
            // since the epoch.
            backupFiles.add(
                BackupFile(
                    id!!,
                    file.createdTime?.value ?: 0L,
                    file.getSize() ?: 0L,
                    BackupFile.Source.GOOGLE_DRIVE
                )
            )
        }
    }

    return backupFiles
}
