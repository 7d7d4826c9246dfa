/*
 * Presents the device's audio files from the Android MediaStore as a music source, addressing each
 * file by a numeric media id through content URIs for size lookups, deletes, renames and
 * overwrites. The fileProvider produces song lists: requestFiles does a full scan, and
 * requestChanges does an incremental scan that starts from the scan start time stored in prefs.
 * Both scans also report DeletedItems for rows in the my_songs table with source_id "local" whose
 * file_id is no longer among the MediaStore ids. buildFileItems turns a set of folder paths into
 * FolderItems, climbing parent by parent until it reaches an ignored root.
 */
package app.source.dropbox

import android.app.Application
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.annotation.WorkerThread
import app.config.CursorUtils.getIntOrDefault
import app.config.CursorUtils.getLongOrDefault
import app.config.CursorUtils.getStringOrNull
import app.db.AppDatabase
import app.menu.dispatch.hasAudioPermission
import app.menu.dispatch.queryDatabase
import app.source.FileProvider2
import app.source.MusicSource
import app.source.SourceException
import app.util.Logger2
import com.garrilin.MainApplication
import com.garrilin.R
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.requests.DriveItem
import music.requests.Permissions
import source.util.SourcePreferences

object LocalSource : MusicSource {

    /**
     * Holds the enabled flag and the last page token, which is the scan start time in milliseconds
     * stored as a string.
     */
    private val prefs = SourcePreferences("com.garrilin.ext.local.prefs")

    override val id: String
        get() = "local"

    override val iconRes: Int
        get() = R.drawable.ic_storage_black_24dp

    override fun getTitle(context: Context): String {
        return context.getString(R.string.title_on_device)
    }

    override fun getDescription(context: Context): String {
        return context.getString(R.string.description_on_device_source)
    }

    fun isDefault(): Boolean {
        return true
    }

    fun isActive(context: Context): Boolean {
        return isEnabled(context)
    }

    override fun setEnabled(context: Context, enabled: Boolean) {
        prefs.setEnabled(context, enabled)
    }

    fun isSyncSupported(context: Context): Boolean {
        getPriority(context)
        return false
    }

    override fun isOfflineCapable(): Boolean = true

    /** MediaStore gives the tags with the file list (no metadata sync, see isSyncSupported). */
    override fun skipsMetadataRetrieval(): Boolean = true

    override fun isReadOnly(context: Context): Boolean = false

    override fun isEnabled(context: Context): Boolean {
        // Both the preference and the audio permission must hold, so revoking the permission
        // disables the source even while the preference stays on; needsSetup then returns true.
        return prefs.isEnabled(context) && context.hasAudioPermission()
    }

    fun getPriority(context: Context): Int {
        return 1
    }

    override fun needsSetup(context: Context): Boolean {
        return !isActive(context)
    }

    @Throws(IOException::class)
    override fun getFileSize(context: Context, fileId: String): Long {
        val projection = arrayOf(MediaStore.MediaColumns.SIZE)
        val contentResolver = context.contentResolver
        // The query is by media id, so at most one row is expected; with a null cursor or no rows
        // the size stays 0.
        val localSongCursor =
            contentResolver.query(getFileUri(fileId), projection, null, null, null)
        var fileSize: Long = 0
        localSongCursor?.use {
            while (it.moveToNext()) {
                fileSize = it.getLongOrDefault(MediaStore.MediaColumns.SIZE)
            }
        }
        return fileSize
    }

    /**
     * Files on the device are always reported with full access.
     */
    @WorkerThread
    override fun getPermissions(context: Context, fileId: String): Permissions {
        return Permissions.FULL_ACCESS
    }

    override fun fetchArtwork(context: Context, fileId: String): ByteArray? {
        return null
    }

    @WorkerThread
    override fun delete(application: Application, fileId: String, checkPermission: Boolean) {
        val resolver = application.contentResolver

        val fileUri = getFileUri(fileId)
        var filePath: String? = null
        try {
            // The path is read before the row is deleted, since after deletion the MediaStore can
            // no longer return its _data column.
            filePath = getFilePath(application, fileUri)
            resolver.delete(fileUri, null, null)
            // The file on disk is removed only when a path was found, and a failure there is
            // logged, not thrown.
            filePath?.let { deleteFile(it) }
        } catch (ex: FileNotFoundException) {
            // File already deleted?
            try {
                // The row is removed again here and any error is swallowed, so a file missing on
                // disk never fails the delete.
                resolver.delete(fileUri, null, null)
            } catch (ignored: Exception) {
            }
        }
    }


    @Throws(IOException::class)
    override fun upload(
        context: Context,
        fileId: String,
        stream: FileInputStream,
        onProgress: (Int) -> Unit
    ) {
        // Mode "wt" truncates the target, so the new content fully replaces the old bytes instead
        // of overwriting only their start.
        context.contentResolver.openOutputStream(getFileUri(fileId), "wt")?.use { output ->
            stream.use { input -> input.copyTo(output) }
        }
    }

    @WorkerThread
    override fun rename(application: Application, newName: String, fileId: String, checkPermission: Boolean) {
        val resolver = application.contentResolver
        val fileUri = getFileUri(fileId)

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, newName)
        }

        // From Android Q the MediaStore renames the file from DISPLAY_NAME alone; on older
        // versions the file is renamed on disk and _data is updated to the new path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            resolver.update(fileUri, values, null, null)
        } else {
            val filePath = getFilePath(application, fileUri)
                ?: throw SourceException.SourceWriteException()
            val oldFile = File(filePath)
            // If the old file has no parent directory, nothing is renamed and the row is not
            // updated.
            oldFile.parentFile?.absolutePath?.let { parentPath ->
                val newFile = File(parentPath, newName)
                if (!oldFile.renameTo(newFile)) throw SourceException.SourceWriteException()
                values.put("_data", newFile.absolutePath)
                resolver.update(fileUri, values, null, null)
            }
        }
    }

    override fun getFileUri(fileId: String): Uri {
        // fileId must parse as a Long, or toLong throws NumberFormatException; "42" gives the
        // audio media URI with /42 appended.
        val uri = ContentUris.withAppendedId(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            fileId.toLong()
        )
        return uri
    }

    override fun init(application: MainApplication) {
    }

    internal fun buildFileItems(paths: HashSet<String>): ArrayList<DriveItem> {
        // Each top-level call starts with an empty set of already-built paths.
        return buildFileItems(paths, hashSetOf())
    }

    /**
     * Works one level at a time: each path becomes a FolderItem, its parent goes into the next
     * level, and recursion repeats until no new parent appears. For example,
     * {"/storage/emulated/0/Music/Rock"} gives Rock with parent "/storage/emulated/0/Music", then
     * Music with a null parent, because "/storage/emulated/0" is ignored.
     */
    private fun buildFileItems(paths: HashSet<String>, built: HashSet<String>): ArrayList<DriveItem> {
        val nextLevel: HashSet<String> = hashSetOf()

        val items: ArrayList<DriveItem> = arrayListOf()
        paths.forEach { path ->
            if (isIgnoredPath(path) || !built.add(path)) {
                return@forEach
            }
            val directory = File(path)
            val parent = run {
                val filePaths = directory.name
                // File("/").name is empty, so a root path gets no name and is skipped below.
                val filePath: String? = if (filePaths.isNullOrBlank()) {
                    null
                } else {
                    // A parent equal to the path itself, or an ignored one, is dropped so the
                    // folder becomes top level.
                    if (directory.parent == path || isIgnoredPath(directory.parent)) {
                        null
                    } else {
                        directory.parent
                    }
                }
                val fileName = filePaths.takeUnless { it.isNullOrBlank() }
                filePath to fileName
            }

            val parentPath = parent.first
            val parentName = parent.second


            val fileName = parentName
                ?: return@forEach
            val checkedParent = if (isIgnoredPath(parentPath)) null else parentPath
            checkedParent?.let { nextLevel.add(it) }



            val folder = DriveItem.FolderItem(
                path,
                path,
                fileName,
                null,
                null,
                checkedParent,
                true,
                false
            )
            items.add(folder)
        }

        if (nextLevel.isNotEmpty()) {
            items.addAll(buildFileItems(nextLevel, built))
        }

        return items
    }

    internal fun isIgnoredPath(path: String?): Boolean {
        // Matching is exact on the string, apart from trimming for "/", so only the listed roots
        // count as ignored.
        return path.isNullOrBlank() || path == "/storage/emulated/0" || path.trim() == "/"
    }

    internal fun getAudioContentUri(): Uri {
        // From Q the content URI is built for the "external" volume name; older versions use the
        // fixed external URI.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Audio.Media.getContentUri("external")
        } else {
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        }
    }

    // Returns the last non-blank file system path the media store holds for the uri
    private fun getFilePath(application: Application, uri: Uri): String? {
        val projection = arrayOf("_data")
        var filePath: String? = null
        application.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val path = cursor.getStringOrNull("_data")
                if (!path.isNullOrBlank()) {
                    filePath = path
                }
            }
        }
        return filePath
    }

    override val fileProvider: FileProvider2 = object : FileProvider2 {
        override suspend fun requestFiles(context: Context, listener: FileProvider2.FileCallback) {
            withContext(Dispatchers.IO) {
                // Without audio permission the scan returns early, and the listener is never
                // called.
                if (!context.hasAudioPermission()) return@withContext
                // Taken before the scan, so files added while it runs fall inside the next
                // incremental window.
                val scanStart = System.currentTimeMillis()

                val uri = getAudioContentUri()

                val songs = withContext(Dispatchers.IO) {
                    LocalSongsLoader(null, context, uri, null).load()
                }

                val deletedSongs = withContext(Dispatchers.IO) {

                    val deletedSongs = arrayListOf<DriveItem.DeletedItem>()
                    val loadedLocalTracks = withContext(Dispatchers.IO) {
                        SongIdsLoader(context).load()
                    }

                    // Rows of this source whose ids are absent from the current MediaStore id list
                    // are reported as deleted.
                    val where = StringBuilder("file_id NOT IN ")
                        .append(AppDatabase.SqlHelpers.toSqlList(loadedLocalTracks))
                        .append(" AND source_id = ?")
                        .toString()

                    val params = arrayOf("local")
                    val projection = arrayOf("file_id")

                    val db = AppDatabase.SqlHelpers.instance.writableDatabase
                    queryDatabase(db, "my_songs", projection, where, params, null, null, null)
                        ?.use { cursor ->
                            while (cursor.moveToNext()) {
                                val item = DriveItem.DeletedItem(
                                    cursor.getIntOrDefault("file_id").toString(),
                                    DriveItem.ItemScope.FILE
                                )
                                deletedSongs.add(item)
                            }
                        }
                    deletedSongs
                }
                // Found songs and deletions reach the listener in one onUpdate call, and only then
                // is the token stored.
                songs.addAll(deletedSongs)
                listener.onUpdate(songs)
                prefs.setLastPageToken(context, scanStart.toString())
            }
        }

        override suspend fun requestChanges(context: Context, listener: FileProvider2.FileCallback) {
            withContext(Dispatchers.IO) {
                if (!context.hasAudioPermission()) return@withContext
                val lastSyncTime = prefs.getLastPageToken(context)
                // With no token, this falls back to a full scan, which stores the first token.
                if (lastSyncTime == null) {
                    requestFiles(context, listener)
                    return@withContext
                }
                val scanStart = System.currentTimeMillis()

                val uri = getAudioContentUri()
                // The token is in milliseconds, and date_added and date_modified are in seconds,
                // so 500 ms is subtracted before dividing. For example, "12345" gives (12345 -
                // 500) / 1000 = 11.
                val seconds = (((lastSyncTime.toLong() - 500) / 1000)).toString()
                val selection = "(date_added >= ? OR date_modified >= ?)"
                val pattern = arrayOf(seconds, seconds)
                val songs = withContext(Dispatchers.IO) {
                    LocalSongsLoader(selection, context, uri, pattern).load()
                }

                // The token moves only when something was added or modified; a pass that finds
                // only deletions keeps the old window for the next call.
                val canSetSyncTime = songs.isNotEmpty()

                val deletedSongs = withContext(Dispatchers.IO) {
                    val deletedSongs = arrayListOf<DriveItem.DeletedItem>()
                    // The deletion check compares against the full id set, not just files inside
                    // the time window.
                    val loadedLocalTracks = withContext(Dispatchers.IO) {
                        SongIdsLoader(context).load()
                    }

                    val where = StringBuilder("file_id NOT IN ")
                        .append(AppDatabase.SqlHelpers.toSqlList(loadedLocalTracks))
                        .append(" AND source_id = ?")
                        .toString()

                    val params = arrayOf("local")
                    val projection = arrayOf("file_id")

                    val db = AppDatabase.SqlHelpers.instance.writableDatabase
                    queryDatabase(db, "my_songs", projection, where, params, null, null, null)
                        ?.use { cursor ->
                            while (cursor.moveToNext()) {
                                val item = DriveItem.DeletedItem(
                                    cursor.getIntOrDefault("file_id").toString(),
                                    DriveItem.ItemScope.FILE
                                )
                                deletedSongs.add(item)
                            }
                        }
                    deletedSongs
                }
                songs.addAll(deletedSongs)
                listener.onUpdate(songs)
                if (canSetSyncTime) {
                    prefs.setLastPageToken(context, scanStart.toString())
                }
            }
        }
    }

    private fun deleteFile(filePath: String) {
        val file = File(filePath)
        // A delete is tried only on an existing, writable file; any other case counts as a failure
        // and is logged.
        val deleted = if (file.exists() && file.canWrite()) {
            file.delete()
        } else {
            false
        }

        if (!deleted) {
            Logger2.error("Delete", "Failed to delete $filePath")
        }
    }
}
