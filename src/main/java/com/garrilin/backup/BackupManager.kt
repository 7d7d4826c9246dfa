/*
 * Restores app state from a backup, either from one JSON data file or from zip archives of images.
 * The JSON path reads the whole file, then restores song metadata, favorites, playlists, sort
 * settings, blacklist, equalizer values and bookmarks, in that fixed order, and only for the keys
 * that are present. The archive paths extract into the artwork or thumbnails directory and then
 * delete the archive. Every path reports progress as string resources posted through a main-thread
 * Handler to an optional listener. The private helpers pass source ids through mapSourceId before
 * they write, so long ids in a backup are stored in their short form.
 */
package com.garrilin.backup

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garrilin.R
import app.config.CursorUtils
import app.config.StoragePaths
import app.db.AppDatabase
import app.menu.dispatch.optStringOrNull
import app.menu.dispatch.parseDateToMillis
import app.model.AudioTag
import app.model.Bookmark
import app.model.Playlist
import player.MusicPlayer
import app.repository.DatabaseRepository
import app.repository.SongRepository
import app.repository.GetAllPlaylistLambda
import app.repository.SetBlacklistStatusJob
import app.data.PlaylistController
import android.content.ContentValues
import music.sort.AlbumSort
import music.sort.ArtistSort
import music.sort.BookmarkSort
import music.sort.FolderSort
import music.sort.GenreSort
import music.sort.SongSort
import app.util.FileUtil
import app.util.Logger2
import app.util.SettingsStore.readSettingFrom
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.HashSet
import java.util.concurrent.CancellationException

/**
 * Restores song metadata, favorites, playlists, sort orders, blacklist,
 * equalizer settings and bookmarks from a backup file, as well as
 * artwork images and custom thumbnails from their archives.
 */
class BackupManager {

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even when the suspend
     * restore methods run on a background thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Optional receiver of progress text; while it is null, status messages are posted but
     * dropped.
     */
    var listener: ProgressListener? = null

    /**
     * The string is resolved inside the posted runnable, on the main thread, and the call returns
     * at once without waiting for the listener.
     */
    fun showStatus(@StringRes stringResource: Int, context: Context) {
        handler.post {
            listener?.onMessage(context.getString(stringResource))
        }
    }

    /**
     * Throws FileNotFoundException when the archive is absent; otherwise it extracts the archive
     * and deletes it, so a second call with the same file throws.
     */
    fun restoreArtwork(context: Context, file: File) {
        showStatus(R.string.restoring_artwork_images, context)
        if (file.exists()) {
            // The destination is given with a trailing slash, so entries land inside the artwork
            // directory.
            FileUtil.unzip(file.absolutePath, "${StoragePaths.artworkDir}/", null)
            // The archive is deleted only after unzip returns; if unzip throws, the file is left
            // in place.
            file.delete()
        } else throw FileNotFoundException("backup artwork file not found")
    }

    /**
     * Works like restoreArtwork, but it targets the thumbnails directory and uses its own status
     * text and error message.
     */
    fun restoreCustomThumbnails(context: Context, file: File) {
        showStatus(R.string.restoring_custom_thumbnails, context)
        if (file.exists()) {
            FileUtil.unzip(file.absolutePath, "${StoragePaths.thumbnailsDir}/", null)
            file.delete()
        } else throw FileNotFoundException("backup custom thumbnails file not found")
    }

    /**
     * This archive nests some content in subfolders, so after extraction the files under those
     * folders are moved into their final places and the staging folders are removed.
     */
    fun restoreIosArtwork(context: Context, file: File) {
        showStatus(R.string.restoring_artwork_images, context)
        if (file.exists()) {
            val storage = StoragePaths.artworkDir

            val fileDestination = File(storage)
            // The directories are created up front so that unzip and copyRecursively have existing
            // targets.
            if (!fileDestination.exists()) {
                fileDestination.mkdirs()
            }

            val playlistDestination = File(StoragePaths.thumbnailsDir + "/playlist")
            if (!playlistDestination.exists()) {
                playlistDestination.mkdirs()
            }

            FileUtil.unzip(file.absolutePath, fileDestination.absolutePath, null)
            // Top-level files under this subfolder are copied flat into the artwork directory; a
            // nested folder with the same name is unzipped from the archive.
            val artwork = File(storage, "com.garrilin.ext.google_drive")
            if (artwork.exists()) {
                // listFiles returns null when the path is not a readable directory, and the safe
                // call then skips the loop.
                artwork.listFiles()?.forEach { child ->
                    try {
                        // Only plain files are copied; subdirectories inside the folder are
                        // ignored.
                        if (child.isFile) {
                            val dest = File(storage, child.name)
                            // copyTo does not overwrite by default, so a name that already exists
                            // throws; the catch logs that file and the loop goes on with the rest.
                            child.copyTo(dest)
                        }
                    } catch (ignored: Exception) {
                        Logger2.logError("BackupManager", ignored)
                    }
                }
            }
            // Playlist images are copied into thumbnails/playlist without overwriting existing
            // files.
            val playlist = File(storage, "playlist")
            if (playlist.exists()) {
                // entries that can't be copied are skipped
                playlist.copyRecursively(playlistDestination, false) { _, _ -> OnErrorAction.SKIP }
            }

            // Both staging folders are removed even if some children failed to copy, so skipped
            // files are lost with them.
            artwork.deleteRecursively()
            playlist.deleteRecursively()
            file.delete()
        } else throw FileNotFoundException("backup ios artwork file not found")
    }

    /**
     * Each section is optional and guarded by has(), so a backup with only some keys restores only
     * those parts. A JSON exception in most sections propagates out of this method and stops the
     * sections after it; the sort-order and equalizer sections catch their own errors.
     */
    suspend fun restoreFromBackupFile(context: Context, file: File) {
        if (file.exists()) {

            // read the backup file into string
            val fis = FileInputStream(file)
            // available() gives the byte count used to size the buffer, and a single read fills
            // it.
            val size = fis.available()
            val buffer = ByteArray(size)
            fis.read(buffer)
            fis.close()

            // construct Json Object with the read string data
            val json = String(buffer, Charsets.UTF_8)
            // Malformed JSON throws here, before any section is restored, so nothing is written.
            val parentObject = JSONObject(json)

            // Restore Metadata Info
            if (parentObject.has("drive_songs")) {
                Logger2.debug("BackupManager", "Reading Legacy Metadata")
                showStatus(R.string.restoring_metadata, context)
                restoreSongMetadata(parentObject.getJSONArray("drive_songs"))
            }
            if (parentObject.has("songs_metadata")) {
                Logger2.debug("BackupManager", "Reading Metadata")
                showStatus(R.string.restoring_metadata, context)
                restoreSongMetadata(parentObject.getJSONArray("songs_metadata"))
            }

            // Restore Favorites Info
            if (parentObject.has("songs_favorites")) {
                Logger2.debug("BackupManager", "Reading Legacy Favorites")
                showStatus(R.string.restoring_favorites, context)
                restoreFavorites(parentObject.getJSONArray("songs_favorites"))
            }
            if (parentObject.has("favorite_songs")) {
                Logger2.debug("BackupManager", "Reading Favorites")
                showStatus(R.string.restoring_favorites, context)
                restoreFavorites(parentObject.getJSONArray("favorite_songs"))
            }

            // Restore Playlist Info
            if (parentObject.has("playlist")) {
                Logger2.debug("BackupManager", "Reading Playlist")
                showStatus(R.string.restoring_playlist, context)
                restorePlaylists(context, parentObject.getJSONArray("playlist"))
            }


            // Restore Sort Order Info
            if (parentObject.has("sort_order")) {
                Logger2.debug("BackupManager", "Reading Sort Order")
                showStatus(R.string.restoring_sort_order, context)
                val sortObject = parentObject.getJSONObject("sort_order")
                // All sort readers share one try, so an exception in one reader skips every reader
                // after it, while the sections that follow still run.
                try {
                    readSettingFrom(SongSort("SONGS_SORT_ORDER", "SONGS_SORT_ASCENDING", 12), sortObject)
                    readSettingFrom(SongSort("FOLDER_SONGS_SORT_ORDER", "FOLDER_SONGS_SORT_ASCENDING", 12), sortObject)
                    readSettingFrom(
                        SongSort("ALBUM_SONGS_SORT_ORDER", "ALBUM_SONGS_SORT_ASCENDING", 8), sortObject
                    )
                    readSettingFrom(
                        SongSort("ARTIST_SONGS_SORT_ORDER", "ARTIST_SONGS_SORT_ASCENDING", 12), sortObject
                    )
                    readSettingFrom(
                        SongSort("GENRE_SONGS_SORT_ORDER", "GENRE_SONGS_SORT_ASCENDING", 12), sortObject
                    )
                    readSettingFrom(
                        SongSort("FAVORITE_SONGS_SORT_ORDER", "FAVORITE_SONGS_SORT_ASCENDING", 12), sortObject
                    )
                    // This call uses a different SongSort constructor shape from the ones above.
                    readSettingFrom(
                        SongSort("PLAYLIST_SONGS_SORT_ORDER", 18, "PLAYLIST_SONGS_SORT_ASCENDING", true), sortObject
                    )

                    readSettingFrom(AlbumSort(), sortObject)

                    readSettingFrom(FolderSort(), sortObject)

                    readSettingFrom(ArtistSort(), sortObject)

                    readSettingFrom(GenreSort(), sortObject)

                    readSettingFrom(BookmarkSort(), sortObject)
                } catch (e: Exception) {
                    // Cancellation is not reported, and the inner try keeps a failure inside
                    // Crashlytics from escaping the catch block.
                    try {
                        if (e !is CancellationException) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    } catch (ignored: Exception) {
                    }
                }

            }
            //region Restore Blacklist Info
            if (parentObject.has("excluded_files")) {
                Logger2.debug("BackupManager", "Reading Legacy Blacklist")
                showStatus(R.string.restoring_blacklist, context)
                val blacklistObject = parentObject.getJSONObject("excluded_files")
                // The sets drop duplicate paths before the batch call.
                val folders: MutableSet<String> = HashSet()
                if (blacklistObject.has("excluded_folders_list")) {
                    val array = blacklistObject.getJSONArray("excluded_folders_list")
                    val size2 = array.length()
                    for (i in 0 until size2) {
                        val folderPath = array.getString(i)
                        folders.add(folderPath)
                    }
                }
                val songs: MutableSet<String> = HashSet()
                if (blacklistObject.has("excluded_songs_from_list")) {
                    val array = blacklistObject.getJSONArray("excluded_songs_from_list")
                    val size3 = array.length()
                    for (i in 0 until size3) {
                        val songPath = array.getString(i)
                        songs.add(songPath)
                    }
                }
                // This is called even when both lists are missing, in which case both sets are
                // empty.
                AppDatabase.blacklistItems(AppDatabase.SqlHelpers.instance.writableDatabase, songs, folders)
            }
            if (parentObject.has("blacklist")) {
                Logger2.debug("BackupManager", "Reading Blacklist")
                showStatus(R.string.restoring_blacklist, context)
                restoreSongsAndFolders(parentObject.getJSONObject("blacklist"))
            }
            //endregion


            if (parentObject.has("equalizer_settings")) {
                Logger2.debug("BackupManager", "Reading Equalizer")
                showStatus(R.string.restoring_equalizer_settings, context)
                // The restoring flag is raised on the shared playback stats object around the
                // setters, and finally clears it even when a value fails to parse.
                val eqSettings = MusicPlayer.playbackStats
                val equalizer = parentObject.getJSONObject("equalizer_settings")
                try {
                    eqSettings.restoring = true
                    // Each key is optional, but a value of the wrong type throws, and the
                    // remaining equalizer keys are then skipped.
                    if (equalizer.has("audiofx.equalizer.enable")) {
                        eqSettings.setEnabled(equalizer.getBoolean("audiofx.equalizer.enable"))
                    }
                    if (equalizer.has("audiofx.equalizer.preset_position")) {
                        eqSettings.setPresetPosition(
                            equalizer.getInt("audiofx.equalizer.preset_position")
                        )
                    }
                    if (equalizer.has("audiofx.preset_reverb.reverb_preset")) {
                        // toShort keeps the low 16 bits, so an out-of-range int wraps; for
                        // example, 40000 becomes -25536.
                        eqSettings.setReverbPreset(
                            equalizer.getInt("audiofx.preset_reverb.reverb_preset").toShort()
                        )
                    }
                    if (equalizer.has("audiofx.bass_boost.bass_strength")) {
                        eqSettings.setBassStrength(
                            equalizer.getInt("audiofx.bass_boost.bass_strength").toShort()
                        )
                    }
                    if (equalizer.has("audiofx.virtualizer.virtualizer_strength")) {
                        eqSettings.setVirtualizerStrength(
                            equalizer.getInt("audiofx.virtualizer.virtualizer_strength").toShort()
                        )
                    }
                    if (equalizer.has("audiofx.loudness_enhancer.gainmB")) {
                        eqSettings.setLoudnessGain(
                            equalizer.getInt("audiofx.loudness_enhancer.gainmB")
                        )
                    }
                    if (equalizer.has("audiofx.equalizer.band_level")) {
                        eqSettings.parseBandLevels(
                            equalizer.getString("audiofx.equalizer.band_level")
                        )
                    }
                } catch (e: Exception) {
                    Logger2.logException(e)
                } finally {
                    eqSettings.restoring = false
                }
            }

            if (parentObject.has("song_bookmarks")) {
                Logger2.debug("BackupManager", "Reading Bookmarks")
                showStatus(R.string.restoring_bookmarks, context)
                restoreSongPositions(parentObject.getJSONArray("song_bookmarks"))
            }

        } else throw FileNotFoundException("backup data file not found")
    }

    /**
     * Maps long source ids to the short ones stored in the database, e.g.
     * "com.garrilin.ext.local" becomes "local". Unknown ids pass through unchanged.
     */
    private fun mapSourceId(sourceId: String): String {
        return when (sourceId) {
            "com.garrilin.ext.local" -> "local"
            "com.garrilin.ext.google_drive" -> "drive"
            else -> sourceId
        }
    }

    /**
     * A missing file_id or source_id in any entry throws JSONException and stops the remaining
     * entries. Songs go through SongRepository, while folders go through a SetBlacklistStatusJob
     * that runs in place.
     */
    private suspend fun restoreSongsAndFolders(blacklistObject: JSONObject) {
        if (blacklistObject.has("songs")) {
            val array = blacklistObject.getJSONArray("songs")
            for (i in 0 until array.length()) {
                val songObject = array.getJSONObject(i)
                val songId = songObject.getString("file_id")
                val sourceId = songObject.getString("source_id")
                SongRepository.setBlacklistStatus(songId, mapSourceId(sourceId), true)
            }
        }
        if (blacklistObject.has("folders")) {
            val array = blacklistObject.getJSONArray("folders")
            for (i in 0 until array.length()) {
                val folderObject = array.getJSONObject(i)
                val folderPath = folderObject.getString("file_id")
                val sourceId = folderObject.getString("source_id")
                SetBlacklistStatusJob(folderPath, mapSourceId(sourceId), true, false).run()
            }
        }
    }

    /**
     * Each entry becomes a new Bookmark with 0 in the first and last fields, and only the ids,
     * description and position come from the backup.
     */
    private suspend fun restoreSongPositions(songData: JSONArray) {
        for (i in 0 until songData.length()) {
            val song = songData.getJSONObject(i)
            val songId = song.getString("file_id")
            val sourceId = song.getString("source_id")
            // optString returns an empty string when description is absent, so that field is never
            // null here.
            val description = song.optString("description")
            val position = song.getLong("position")
            val bookmark = Bookmark(
                0,
                songId,
                mapSourceId(sourceId),
                null,
                description,
                position,
                0
            )
            SongRepository.insertBookmark(bookmark)
        }
    }

    /**
     * Accepts both naming schemes: file_id or id for the song, and source_id or song_type for the
     * source.
     */
    private suspend fun restoreFavorites(songArr: JSONArray) {
        for (i in 0 until songArr.length()) {
            val song = songArr.getJSONObject(i)
            var songId: String? = null
            if (song.has("file_id")) {
                songId = song.getString("file_id")
            } else if (song.has("id")) {
                songId = song.getString("id")
            }
            var sourceId: String? = null
            if (song.has("source_id")) {
                sourceId = song.getString("source_id")
            } else if (song.has("song_type")) {
                sourceId = song.getString("song_type")
            }
            // An entry with no song id is skipped without logging, while a missing source is
            // logged before the entry is skipped.
            if (songId == null) {
                continue
            }
            if (sourceId == null) {
                Logger2.error("BackupManager", "SourceId not found for id $songId")
                continue
            }
            // The value 1 is passed for every restored entry.
            SongRepository.setFavorite(songId, mapSourceId(sourceId), 1)
        }
    }

    private suspend fun restorePlaylists(context: Context, playlistArr: JSONArray) {
        // Existing playlists are fetched once, before the loop, and each backup entry is matched
        // against this list by name.
        val repoPlaylists: ArrayList<Playlist> =
            GetAllPlaylistLambda(null, false, false, context)()
        for (i in 0 until playlistArr.length()) {
            val playlist = playlistArr.getJSONObject(i)
            val playlistName = playlist.getString("name")
            val playlistDescription = playlist.optString("description")
            // Falls back to playlist_songs when playlist_items is absent; if neither key exists,
            // getJSONArray throws and the remaining playlists are not restored.
            val songArr: JSONArray = if (playlist.has("playlist_items")) {
                playlist.getJSONArray("playlist_items")
            } else {
                playlist.getJSONArray("playlist_songs")
            }
            // Zero means no match. Name matching is exact, and the first playlist with that name
            // wins.
            var playlistId = 0
            if (repoPlaylists.isNotEmpty()) {
                val playlist2 = repoPlaylists.firstOrNull { p: Playlist -> p.name == playlistName }
                if (playlist2 != null) {
                    playlistId = playlist2.id
                }
            }
            if (playlistId == 0) {
                // The id returned by createForm is narrowed to Int before songs are attached.
                playlistId =
                    PlaylistController.createForm(
                        playlistName, playlistDescription
                    ).toInt()
            }
            // For a matched playlist the songs are added next to the rows it already has, so
            // nothing is removed first.
            restorePlaylistSongs(playlistId, songArr)
        }
    }

    /**
     * Rows go straight into playlist_songs with no duplicate check. SQLiteDatabase.insert returns
     * -1 on a constraint failure instead of throwing, so such rows are dropped without notice.
     */
    private suspend fun restorePlaylistSongs(playlistId: Int, array: JSONArray) {
        for (j in 0 until array.length()) {
            val playlistSong = array.getJSONObject(j)
            val songId =
                if (playlistSong.has("file_id")) playlistSong.getString("file_id") else playlistSong.getString("song_id")
            val sourceId =
                if (playlistSong.has("source_id")) playlistSong.getString("source_id") else playlistSong.getString("song_type")
            // The order comes from custom_order if present, otherwise from song_order, otherwise
            // it is 0.
            val order =
                if (playlistSong.has("custom_order")) playlistSong.getInt("custom_order") else playlistSong.optInt(
                    "song_order",
                    0
                )
            DatabaseRepository.writableDatabase().insert("playlist_songs", null, ContentValues().apply {
                put("playlist_id", playlistId)
                put("song_id", songId)
                put("song_type", mapSourceId(sourceId))
                put("song_order", order)
            })
        }
    }

    /**
     * For each entry, the tag row is updated first; the last played date and the play count are
     * written only when the backup value is newer or larger, or the device has none.
     */
    private suspend fun restoreSongMetadata(songArray: JSONArray) {
        var songId: String
        var sourceId: String
        for (i in 0 until songArray.length()) {
            val songInfo = songArray.getJSONObject(i)
            // A missing id under both keys throws and stops the remaining entries.
            songId = if (songInfo.has("file_id")) songInfo.getString("file_id") else songInfo.getString(
                "id"
            )
            // The source defaults to drive, which mapSourceId returns unchanged, and a long id
            // such as the local one becomes its short form.
            sourceId = songInfo.optString("source_id", "drive")
            sourceId = mapSourceId(sourceId)
            val title = songInfo.optStringOrNull("title")
            val artist = songInfo.optStringOrNull("artist")
            val album = songInfo.optStringOrNull("album")
            val albumArtist = songInfo.optStringOrNull("album_artist")
            val trackNumber = songInfo.optStringOrNull("track_number")
            val genre = songInfo.optStringOrNull("genre")
            val year = songInfo.optStringOrNull("year")
            val duration = songInfo.optStringOrNull("duration")
            // Only the string 2 sets the final flag; for example, 1, 0 or a missing key all pass
            // false.
            val metadataStatus = if (songInfo.has("metadata_status")) {
                songInfo.getString("metadata_status")
            } else if (songInfo.has("is_metadata_loaded")) {
                songInfo.optString("is_metadata_loaded")
            } else "0"
            val tag = AudioTag(
                title,
                artist,
                album,
                albumArtist,
                trackNumber,
                duration,
                year,
                genre,
                artwork = null
            )
            // A failed row update is logged with its ids, and the loop goes on with the next song
            // and with its date and count steps.
            try {
                AppDatabase.SqlHelpers.instance.updateMetadataRow(
                    songId,
                    sourceId,
                    tag,
                    false,
                    metadataStatus == "2"
                )
            } catch (ignored: Exception) {
                Logger2.error("AppDatabase", "id = $songId, type = $sourceId")
            }

            // update song last played date
            if (songInfo.has("last_played_date")) {
                val projection = arrayOf("last_played_date")
                val songTimeCursor = DatabaseRepository.readableDatabase().query(
                    "my_songs",
                    projection,
                    "file_id = ? AND source_id = ?",
                    arrayOf(songId, sourceId),
                    null,
                    null,
                    null
                )

                // This stays 0 when no row matches; if several rows match, the last one read wins.
                var deviceTimestamp: Long = 0
                songTimeCursor.use { cursor ->
                    while (cursor.moveToNext()) {
                        deviceTimestamp =
                            with(CursorUtils) { cursor.getStringOrEmpty("last_played_date") }
                                .parseDateToMillis("yyyy-MM-dd HH:mm:ss")
                                        }
                }

                val backupTimestamp = songInfo.optLong("last_played_date")
                // The backup date is written when the device has none or an older one; for
                // example, device 1000 and backup 2000 updates, while device 3000 and backup 2000
                // keeps 3000.
                val shouldUpdateTimestamp =
                    deviceTimestamp == 0L|| deviceTimestamp < backupTimestamp
                if (shouldUpdateTimestamp) {
                    SongRepository.updateLastPlayedDate(
                        backupTimestamp,
                        songId,
                        sourceId
                    )
                }
            }

            // update song played count
            if (songInfo.has("played_count")) {
                val projection = arrayOf("played_count")
                val songTimeCursor = DatabaseRepository.readableDatabase().query(
                    "my_songs",
                    projection,
                    "file_id = ? AND source_id = ?",
                    arrayOf(songId, sourceId),
                    null,
                    null,
                    null
                )

                // Like deviceTimestamp, this stays 0 when the query returns no row.
                var deviceCount: Long = 0
                songTimeCursor.use { cursor ->
                    while (cursor.moveToNext()) {
                        deviceCount =
                            with(CursorUtils) { cursor.getLongOrDefault("played_count") }
                        }
                }

                val backupCount = songInfo.optLong("played_count")
                // The backup count is written when the device count is 0 or smaller; for example,
                // device 5 and backup 3 keeps 5, while device 0 and backup 3 writes 3.
                val shouldUpdateCount =
                    !(deviceCount != 0L && deviceCount >= backupCount)
                if (shouldUpdateCount) {
                    SongRepository.updatePlayedCount(
                        backupCount,
                        songId,
                        sourceId
                    )
                }
            }
        }
    }

    /**
     * Implemented by the caller to show progress; each message arrives already resolved to text on
     * the main thread.
     */
    interface ProgressListener {
        fun onMessage(message: String)
    }
}
