/*
 * Reads music entries from MediaStore into DriveItem file items, then appends folder items for the
 * folders those songs sit in. A single cursor pass builds each song's tag, timestamps and folder
 * id, and collects the distinct folder ids in a set. After the pass, LocalSource.buildFileItems
 * turns that set into folder items. The genre and folder columns depend on the API level, so the
 * projection and the per-row reads branch on the same SDK checks and must be changed together.
 */
package app.source.dropbox

import app.config.CursorUtils.getIntOrDefault
import app.config.CursorUtils.getIntOrNull
import app.config.CursorUtils.getLongOrDefault
import app.config.CursorUtils.getStringOrDefault
import app.model.AudioTag
import app.util.Logger2
import music.requests.DriveItem
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class LocalSongsLoader(
    private val selection: String?,
    private val context: Context,
    private val uri: Uri,
    private val selectionArgs: Array<String>?
) {

    /**
     * Must be called from a coroutine. The query and cursor loop run on the caller's dispatcher,
     * and only the pre-API 30 genre lookup switches to Dispatchers.IO. An empty or null selection
     * leaves just the music-and-titled filter. A non-empty one is wrapped in parentheses so an OR
     * inside it cannot escape the base clause: "artist = ? OR album = ?" becomes "is_music = 1 AND
     * title != '' AND (artist = ? OR album = ?)".
     */
    suspend fun load(): ArrayList<DriveItem> = kotlinx.coroutines.coroutineScope {
        // A set, so that many songs in one folder yield a single folder entry.
        val parentFoldersSet = HashSet<String>()
        val items = ArrayList<DriveItem>()
        val selectionClause = "is_music = 1 AND title != ''"
        val selectionText = if (!TextUtils.isEmpty(selection)) {
            "$selectionClause AND ($selection)"
        } else {
            selectionClause
        }
        val projection2 = arrayListOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ALBUM_ARTIST,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.TRACK,
            MediaStore.Audio.AudioColumns.YEAR,
            MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.Audio.AudioColumns.DATE_ADDED,
            MediaStore.Audio.AudioColumns.DATE_MODIFIED,
            MediaStore.Audio.AudioColumns.SIZE
        )

        // The column names added here are the ones the loop reads under the same SDK checks.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            projection2.add(MediaStore.Audio.AudioColumns.GENRE)
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            projection2.add(MediaStore.Audio.AudioColumns.RELATIVE_PATH)
        } else {
            projection2.add(MediaStore.Audio.AudioColumns.DATA)
        }
        // A null resolver or null cursor skips the loop, so no song items are added and only the
        // folder step runs.
        context.contentResolver?.query(
            uri,
            projection2.toTypedArray(),
            selectionText,
            selectionArgs, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val songId =
                    cursor.getLongOrDefault(MediaStore.Audio.Media._ID)

                val displayName =
                    cursor.getStringOrDefault(MediaStore.Audio.Media.DISPLAY_NAME, "Unknown.audio")
                val title =
                    cursor.getStringOrDefault(MediaStore.Audio.Media.TITLE, "")
                val artist =
                    cursor.getStringOrDefault(MediaStore.Audio.AudioColumns.ARTIST, "")
                val album =
                    cursor.getStringOrDefault(MediaStore.Audio.AudioColumns.ALBUM, "")
                val albumArtist =
                    cursor.getStringOrDefault(
                        MediaStore.Audio.AudioColumns.ALBUM_ARTIST,
                        ""
                    )
                // A missing year becomes an empty string rather than "null"; a year of 1999
                // becomes "1999".
                val year =
                    cursor.getIntOrNull(MediaStore.Audio.AudioColumns.YEAR)?.toString() ?: ""
                // The genre column exists only from API 30; older versions query the genres table
                val genre =
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                        withContext(Dispatchers.IO) {
                            GenreNameFetcher(
                                songId,
                                context
                            ).fetch()
                        }
                    } else {
                        cursor.getStringOrDefault(MediaStore.Audio.AudioColumns.GENRE, "")
                    }
                val length =
                    cursor.getIntOrDefault(MediaStore.Audio.AudioColumns.DURATION)
                val track =
                    cursor.getIntOrDefault(MediaStore.Audio.AudioColumns.TRACK)
                val size = cursor.getLongOrDefault(MediaStore.Audio.AudioColumns.SIZE)
                // MediaStore stores these times in seconds, so multiplying by 1000 gives
                // milliseconds, e.g. 1600000000 becomes 1600000000000.
                val created_at =
                    cursor.getLongOrDefault(MediaStore.Audio.AudioColumns.DATE_ADDED) * 1000
                val updated_at = cursor.getLongOrDefault(
                    MediaStore.Audio.AudioColumns.DATE_MODIFIED
                ) * 1000
                val relative_path: String? =
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        cursor.getStringOrDefault(
                            MediaStore.Audio.AudioColumns.RELATIVE_PATH,
                            ""
                        )
                    } else {
                        // Before API 29 the folder is derived from the file path:
                        // "/storage/emulated/0/Music/a.mp3" gives "/storage/emulated/0/Music". A
                        // blank path gives null, so the song gets no parent folder.
                        val path =
                            cursor.getStringOrDefault(MediaStore.Audio.AudioColumns.DATA, "")
                        if (path.isBlank()) null
                        else {
                            try {
                                File(path).parent
                            } catch (e: Exception) {
                                null
                            }
                        }
                    }
                // Songs in folders that LocalSource.isIgnoredPath reports get no parent id and add
                // no folder entry, though the song itself is still listed.
                val isPersistentDirs = LocalSource.isIgnoredPath(relative_path)
                // The folder id drops MediaStore's trailing "/" ("Music/Rock/" is "Music/Rock"), as
                // the parent ids that buildFileItems takes from File.parent do.
                val folderPath = if (!isPersistentDirs) relative_path?.trimEnd('/') else null
                folderPath?.let {
                    parentFoldersSet.add(it)
                }
                // The MediaStore row id becomes the item id, the same string SongIdsLoader
                // produces for that row.
                items.add(
                    DriveItem.FileItem(
                        songId.toString(), relative_path,
                        fileName = displayName, null, ownerEmail = null,
                        parentId = folderPath, size = size, isOwner = true,
                        lastModified = updated_at, createdDate = created_at, false,
                        tag = AudioTag(
                            title, artist, album, albumArtist,
                            track.toString(), length.toString(), year, genre, null
                        ),
                        false
                    )
                )
            }
        }
        // A failure while building folder items is logged, and the song items are still returned.
        try {
            val dummyFolderItems = LocalSource.buildFileItems(parentFoldersSet)
            items.addAll(dummyFolderItems)
        } catch (e: Exception) {
            Logger2.logError("LocalSource", e)
        }
        items
    }
}
