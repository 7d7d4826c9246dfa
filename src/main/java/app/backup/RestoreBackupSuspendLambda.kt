/*
 * Restores app data from a backup zip taken either from a user-picked content URI or from a Google
 * Drive app-data file id. The archive is copied into the cache, its entries are unpacked into a
 * cleared cache Backup folder, and each recognised entry goes to the matching BackupManager
 * restore call. Any exception is logged and gives false; the unpacked files and the zip are
 * deleted in every outcome.
 */
package app.backup

import android.content.Context
import android.net.Uri
import app.source.dropbox.GoogleDriveSource
import app.util.FileUtil
import app.util.Logger2
import com.garrilin.R
import com.garrilin.backup.BackupManager
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns true only when at least one known entry is found and every restore call it makes
 * finishes without throwing; contentUri is required for the local type and driveId for the Drive
 * type.
 */
internal suspend fun restoreBackup(
    context: Context,
    backupType: String,
    contentUri: Uri?,
    backupManager: BackupManager,
    driveId: String?
): Boolean {
    // Declared outside try so the finally block can delete whatever was created before a failure.
    var zipFile: File? = null
    var dataFile: File? = null
    var artworksFile: File? = null
    var thumbnailsFile: File? = null
    var customThumbnailsFile: File? = null

    try {
        val backupPath = context.cacheDir.absolutePath + "/Backup"
        val backupDir = File(backupPath)
        if (!backupDir.exists()) {
            backupDir.mkdirs()
        }
        // Clears files from an earlier run so the listing below only sees entries from this
        // archive.
        backupDir.listFiles()?.forEach { file ->
            file.delete()
        }

        val backupFiles = when (backupType) {
            "BACKUP_TYPE_LOCAL" -> {
                val fileContentUri = contentUri ?: throw IllegalArgumentException("fileContentUri is null")
                val inputStream = context.contentResolver.openInputStream(fileContentUri)
                    ?: throw FileNotFoundException("inputStream is null")
                // Recreated empty each time so the copy starts from zero bytes.
                zipFile = File(context.cacheDir, "spiral-player.backup.zip").apply {
                    if (exists()) {
                        delete()
                    }
                    createNewFile()
                }
                inputStream.use {
                    withContext(Dispatchers.IO) {
                        val output = FileOutputStream(zipFile)
                        val input = inputStream

                        input.use { input ->
                            output.use { output ->
                                input.copyTo(output)
                            }
                        }
                    }
                }

                backupManager.showStatus(R.string.restore_status_restoring, context)
                // The four names passed here are the same four the loop below recognises.
                FileUtil.unzip(zipFile.absolutePath, backupDir.absolutePath, arrayOf(
                    "backup.data.txt", "backup.artworks.zip", "backup.custom_thumbnails.zip",
                    "backup.thumbnails.zip"))
                // A null listing throws; an empty folder gives an empty array and fails later at
                // the all-null check.
                backupDir.listFiles() ?: throw FileNotFoundException("No backupFiles found")
            }
            "BACKUP_TYPE_DRIVE" -> {
                backupManager.showStatus(R.string.restore_status_downloading, context)
                val fileId = driveId ?: throw IllegalArgumentException("driveId is null")
                // A null Drive client aborts before any local zip is created.
                val driveInst = GoogleDriveSource.buildAppDataDrive(context) ?: throw IllegalStateException("appDrive is null")
                zipFile = File(context.cacheDir, "spiral-player.backup.zip").apply {
                    if (exists()) {
                        delete()
                    }
                    createNewFile()
                }
                val output = FileOutputStream(zipFile)
                output.use { output ->
                    driveInst.files().get(fileId).executeMediaAndDownloadTo(output)
                }
                backupManager.showStatus(R.string.restore_status_restoring, context)
                FileUtil.unzip(zipFile.absolutePath, backupDir.absolutePath, arrayOf(
                    "backup.data.txt", "backup.artworks.zip", "backup.custom_thumbnails.zip",
                    "backup.thumbnails.zip"))
                backupDir.listFiles() ?: throw IllegalStateException("backupFiles is null")
            }
            else -> throw IllegalArgumentException("Unexpected type $backupType")
        }

        // Matches exact file names and ignores anything else in the folder; for example, with only
        // backup.data.txt and backup.thumbnails.zip present, only restoreFromBackupFile and
        // restoreArtwork run.
        for (backupFile in backupFiles) {
            when (backupFile.name) {
                "backup.artworks.zip" -> artworksFile = backupFile
                "backup.thumbnails.zip" -> thumbnailsFile = backupFile
                "backup.data.txt" -> dataFile = backupFile
                "backup.custom_thumbnails.zip" -> customThumbnailsFile = backupFile
            }
        }

        if (dataFile != null || artworksFile != null || customThumbnailsFile != null
            || thumbnailsFile != null) {
            // Restores run in this fixed order; if one throws, the later ones are skipped and the
            // function returns false even though earlier restores were already applied.
            if (dataFile != null) {
                backupManager.restoreFromBackupFile(context, dataFile)
            }
            if (artworksFile != null) {
                backupManager.restoreIosArtwork(context, artworksFile)
            }
            if (customThumbnailsFile != null) {
                backupManager.restoreCustomThumbnails(context, customThumbnailsFile)
            }
            if (thumbnailsFile != null) {
                backupManager.restoreArtwork(context, thumbnailsFile)
            }
            return true
        }
        else {
            // Sends an archive with no recognised entry into the same log-and-false path.
            throw IllegalStateException("All backup files are null")
        }
    }
    catch (e: Exception) {
        Logger2.logError("BackupManager", e)
    }
    finally {
        // Also runs after return true, so the restored sources are removed once they have been
        // used.
        dataFile?.delete()
        artworksFile?.delete()
        customThumbnailsFile?.delete()
        thumbnailsFile?.delete()
        zipFile?.delete()
    }

    // Reached only through the catch block.
    return false
}
