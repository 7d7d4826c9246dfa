/*
 * Builds a backup archive in the app cache directory and then hands it either to the Google Drive
 * app data folder or to a content Uri supplied by the caller. create() writes a data text file
 * from the result of BackupDataContentCoroutine. Depending on the options, it also zips the
 * artwork and custom thumbnail directories. It then zips these temporary files into one
 * timestamped archive. The BackupManager notifier shows a status before each optional stage and
 * before the Drive upload, and any exception is logged and turns the result into false.
 */
package app.backup

import android.content.Context
import android.net.Uri
import app.config.StoragePaths
import app.source.dropbox.GoogleDriveSource
import app.util.FileUtil
import app.util.Logger2
import com.google.api.client.http.FileContent
import com.google.api.services.drive.model.File as DriveFile
import com.garrilin.R
import com.garrilin.backup.BackupManager
import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class BackupCreateJob(
    private val context: Context,
    private val options: BackupOptions,
    private val notifier: BackupManager,
    private val backupType: String,
    private val targetUri: Uri?
) {

    /**
     * Returns true only when the archive reached its destination, and targetUri is read only for
     * the local type.
     */
    suspend fun create(): Boolean {
        val dataFile = File(context.cacheDir, "backup.data.txt")
        // The millisecond timestamp gives each run its own archive name, and the Drive upload
        // reuses that name.
        val backupFile = File(context.cacheDir, "spiral-player-${System.currentTimeMillis()}.backup.zip")

        var artworksFile: File? = null
        var customThumbnailsFile: File? = null

        try {
            createFile(dataFile)
            if (dataFile.exists()) {
                val writer = FileWriter(dataFile, false)

                writer.use { // close when leaving the block
                    // The content is built on the IO dispatcher while the writer stays open, and
                    // since append is false any earlier file content is replaced.
                    val dataConfig = withContext(Dispatchers.IO) {
                        BackupDataContentCoroutine(options, notifier, context)()
                    }
                    writer.write(dataConfig.toString(1))
                }
            } else {
                throw FileNotFoundException("Cannot create backup data file")
            }


            //backup artworks
            if (options.metadata) {
                notifier.showStatus(R.string.backup_album_artist_images, context)
                artworksFile = File(context.cacheDir, "backup.artworks.zip")
                createFile(artworksFile)
                val artworksDir = File(StoragePaths.artworksDir)
                // listFiles() gives null when the directory is missing or unreadable, so no zip is
                // written and the empty file created above is still bundled.
                artworksDir.listFiles()?.let { FileUtil.zipFiles(it, artworksFile) }
            }

            //backup custom thumbnails
            if (options.playlist) {
                notifier.showStatus(R.string.backup_playlist_custom_thumbnails, context)
                customThumbnailsFile = File(context.cacheDir, "backup.custom_thumbnails.zip")
                createFile(customThumbnailsFile)
                customThumbnailsFile.let {
                    val thumbnailDir = File(StoragePaths.customThumbnailsDir)
                    thumbnailDir.listFiles()?.let { FileUtil.zipFiles(it, customThumbnailsFile) }
                }
            }


            //generate backup zip
            createFile(backupFile)
            if (backupFile.exists()) {
                // listOfNotNull drops the zips whose option was off, so the archive holds one to
                // three entries.
                val files = listOfNotNull(dataFile, artworksFile, customThumbnailsFile)
                FileUtil.zipFiles(files.toTypedArray(), backupFile)
            } else {
                throw FileNotFoundException("Cannot create backup file")
            }

            when (backupType) {
                "BACKUP_TYPE_DRIVE" -> {
                    notifier.showStatus(R.string.backup_uploading_to_google_drive, context)
                    // The appDataFolder parent puts the upload in the Drive folder private to this
                    // app, and setFields("id") limits the response to the new file's id.
                    val appDrive = GoogleDriveSource.buildAppDataDrive(context) ?: error("appDrive is null")
                    val fileMetadata = DriveFile().apply {
                        name = backupFile.name
                        parents = listOf("appDataFolder")
                    }
                    val fileContent = FileContent(null, backupFile)
                    val file: DriveFile = appDrive.files().create(fileMetadata, fileContent)
                        .setFields("id")
                        .execute()
                    Logger2.debug(TAG, "File uploaded, ID: ${file.id}")
                }

                "BACKUP_TYPE_LOCAL" -> {
                    val backupUri = targetUri ?: throw IllegalArgumentException("backupToUri is null")
                    // openOutputStream can return null, for example when no provider serves the
                    // Uri, so that case is raised as an error.
                    val outputStream = context.contentResolver.openOutputStream(backupUri) ?: error("backupToUri's outputStream is null")
                    outputStream.use {
                        backupFile.inputStream().use { backupFileStream ->
                            backupFileStream.copyTo(outputStream)
                        }
                    }
                }

                else -> {
                    throw IllegalArgumentException("Unexpected type $backupType")
                }
            }

            // The finally block still runs before this value is returned.
            return true
        } catch (e: Exception) {
            Logger2.logError(TAG, e)
        } finally {
            // Cleanup runs on success and on failure, and the optional zips are non-null only once
            // their stage has started.
            dataFile.delete()
            artworksFile?.delete()
            customThumbnailsFile?.delete()
            backupFile.delete()
        }
        return false
    }

    /**
     * Creates missing parent directories, and creates the file only if it is absent, so a leftover
     * file from an earlier run is reused and overwritten.
     */
    private fun createFile(file: File) {
        file.parentFile?.mkdirs()
        if (!file.exists()) {
            file.createNewFile()
        }
    }

    companion object {
        private const val TAG = "BackupManager"
    }

}
