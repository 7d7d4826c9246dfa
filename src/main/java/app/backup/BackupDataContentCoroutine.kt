/*
 * Builds a backup as one JSON object. It loads the song list once, then adds one section for each
 * flag set in BackupOptions: song metadata, favorites, playlists with their songs, sort-order
 * settings, blacklisted songs and folders, equalizer preferences, and bookmarks. Before each
 * section it logs a message and reports a status string through BackupManager.showStatus, so
 * status updates follow the order of the sections. The shared song list feeds the metadata,
 * favorites and blacklist sections, while playlists, bookmarks and blacklisted folders come from
 * their own queries.
 */
package app.backup

import android.content.Context
import app.menu.dispatch.parseDateToMillis
import app.repository.FolderQueries
import app.repository.GetAllPlaylistLambda
import app.repository.GetBookmarksCoroutine
import app.repository.PlaylistSongsLoader
import app.repository.SongFilesLoader
import app.util.Logger2
import app.util.SettingsStore
import com.garrilin.R
import com.garrilin.backup.BackupManager
import music.sort.AlbumSort
import music.sort.ArtistSort
import music.sort.BookmarkSort
import music.sort.FolderSort
import music.sort.GenreSort
import music.sort.SongSort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the JSON content of a backup from the parts selected in the options.
 */
internal class BackupDataContentCoroutine(
    private val options: BackupOptions,
    private val manager: BackupManager,
    private val appContext: Context
) {

    /**
     * Collects the selected data and returns it as one JSON object.
     */
    suspend operator fun invoke(): JSONObject = coroutineScope {
        val json = JSONObject()
        // The timestamp is taken when building starts, in epoch milliseconds, so it comes before
        // any of the data loading below.
        json.put("backup_date_time", System.currentTimeMillis())
        json.put("backup_device", "android")

        // Loaded once on the IO dispatcher even when no song-based option is enabled. The
        // metadata, favorites and song-blacklist sections all iterate this same list instead of
        // querying again.
        val songList = withContext(Dispatchers.IO) { SongFilesLoader(null, null).load() }

        if (options.metadata) {
            Logger2.debug(tag = "BackupManager", message = "Adding Metadata")
            manager.showStatus(R.string.backup_status_metadata, appContext)
            val jsonArray = JSONArray()
            // Every loaded song gets an entry, with no filtering, so favorite and blacklisted
            // songs also appear here.
            songList.forEach { item ->
                val metaDataJson = JSONObject().apply {
                    put("file_id", item.fileId)
                    put("source_id", item.sourceId)
                    put("title", item.title)
                    put("artist", item.artist)
                    put("album", item.album)
                    put("album_artist", item.albumArtist)
                    put("track_number", item.trackNumber)
                    put("genre", item.genre)
                    put("year", item.year)
                    put("duration", item.duration)
                    put("played_count", item.playedCount)
                    // The last-played value is parsed from the "yyyy-MM-dd HH:mm:ss" text form and
                    // stored as milliseconds, not as the formatted string.
                    put("last_played_date", item.lastPlayedDate.parseDateToMillis("yyyy-MM-dd HH:mm:ss"))
                    put("metadata_status", item.isMetadataLoaded)
                }
                jsonArray.put(metaDataJson)
            }
            json.put("songs_metadata", jsonArray)
        }

        if (options.favorites) {
            Logger2.debug(tag = "BackupManager", message = "Adding Favorites")
            manager.showStatus(R.string.backup_status_favorites, appContext)
            val jsonArray = JSONArray()
            songList.forEach { item ->
                if (item.isFavorite) {
                    jsonArray.put(JSONObject().apply {
                        put("file_id", item.fileId)
                        put("source_id", item.sourceId)
                    })
                }
            }
            json.put("favorite_songs", jsonArray)
        }

        if(options.playlist) {
            Logger2.debug(tag = "BackupManager", message = "Adding Playlist")
            manager.showStatus(R.string.backup_status_playlist, appContext)
            // All playlists are fetched on the IO dispatcher before the loop. Each playlist is
            // then expanded into its songs.
            val playlistSongList = withContext(Dispatchers.IO) {
                GetAllPlaylistLambda(
                    excludedIds = null,
                    loadDetails = false,
                    includeRecent = false,
                    context = appContext
                )()
            }
            val jsonArray = JSONArray()
            playlistSongList.forEach { item ->
                val playlistSongJsonArray = JSONArray()
                // This switches to IO once per playlist and runs in sequence, so three playlists
                // mean three separate loader calls on the same coroutine.
                withContext(Dispatchers.IO) {
                    PlaylistSongsLoader(
                        playListId = item.id,
                        context = appContext,
                        limit = null,
                        isFreshCopy = false,
                        isSongDownloadVisibleOnly = false
                    )
                }.forEach {
                    playlistSongJsonArray.put(
                        JSONObject().apply {
                            // Playlist entries use the keys song_id, song_type and song_order, not
                            // the file_id and source_id used elsewhere. song_order carries the
                            // song's customOrder value.
                            put("song_id", it.fileId)
                            put("song_type", it.sourceId)
                            put("song_order", it.customOrder)
                        }
                    )
                }
                // Each playlist object embeds its own song array. A playlist with no songs
                // therefore gets an empty playlist_songs array, not a missing key.
                jsonArray.put(
                    JSONObject().apply {
                        put("id", item.id)
                        put("name", item.name)
                        put("description", item.description)
                        put("playlist_songs", playlistSongJsonArray)
                    }
                )
            }
            json.put("playlist", jsonArray)
        }

        if (options.sortOrder) {
            Logger2.debug(tag = "BackupManager", message = "Adding Sort Order")
            manager.showStatus(R.string.backup_status_sort_order, appContext)
            // Inside apply, this refers to the new JSONObject, and each writeSettingTo call copies
            // one sort setting into it. Every song-list sort is described by an order key and an
            // ascending key.
            val jsonObject = JSONObject().apply {
                SettingsStore.writeSettingTo(
                    SongSort(
                        "SONGS_SORT_ORDER",
                        "SONGS_SORT_ASCENDING",
                        12
                    ),
                    this
                )
                // Folder songs sort order
                SettingsStore.writeSettingTo(
                    SongSort(
                        "FOLDER_SONGS_SORT_ORDER",
                        "FOLDER_SONGS_SORT_ASCENDING",
                        12
                    ),
                    this
                )
                SettingsStore.writeSettingTo(
                    SongSort(
                        "ALBUM_SONGS_SORT_ORDER",
                        "ALBUM_SONGS_SORT_ASCENDING",
                        8
                    ),
                    this
                )

                SettingsStore.writeSettingTo(
                    SongSort(
                        "ARTIST_SONGS_SORT_ORDER",
                        "ARTIST_SONGS_SORT_ASCENDING",
                        12
                    ),
                    this
                )

                SettingsStore.writeSettingTo(
                    SongSort(
                        "GENRE_SONGS_SORT_ORDER",
                        "GENRE_SONGS_SORT_ASCENDING",
                        12
                    ),
                    this
                )

                SettingsStore.writeSettingTo(
                    SongSort(
                        "FAVORITE_SONGS_SORT_ORDER",
                        "FAVORITE_SONGS_SORT_ASCENDING",
                        12
                    ),
                    this
                )

                // This entry uses a different SongSort constructor shape from the others: the
                // number comes before the ascending key, and it adds a trailing boolean.
                SettingsStore.writeSettingTo(
                    SongSort(
                        "PLAYLIST_SONGS_SORT_ORDER",
                        18,
                        "PLAYLIST_SONGS_SORT_ASCENDING",
                        true
                    ),
                    this
                )

                // The remaining sort types are built with their no-argument constructors and
                // written into the same object.
                SettingsStore.writeSettingTo(AlbumSort(), this)
                SettingsStore.writeSettingTo(FolderSort(), this)
                SettingsStore.writeSettingTo(ArtistSort(), this)
                SettingsStore.writeSettingTo(GenreSort(), this)
                SettingsStore.writeSettingTo(BookmarkSort(), this)
            }
            json.put("sort_order", jsonObject)
        }

        if (options.blacklist) {
            Logger2.debug(tag = "BackupManager", message = "Adding Blacklist")
            manager.showStatus(R.string.backup_status_blacklist, appContext)
            // The blacklist section is a nested object holding two arrays, songs and folders. Both
            // arrays are written even when empty.
            val blackListJson = JSONObject()
            val songJsonArray = JSONArray()
            songList.forEach { item ->
                if (item.isBlacklisted) {
                    songJsonArray.put(JSONObject().apply {
                        put("file_id", item.fileId)
                        put("source_id", item.sourceId)
                    })
                }
            }
            // Folders come from FolderQueries, not from the song list. This call runs on the
            // current dispatcher, with no switch to IO.
            val bkFolderList = FolderQueries.fetchBlacklisted(appContext)
            val folderJsonArray = JSONArray()
            bkFolderList.forEach { item ->
                if (item.isBlacklisted) {
                    folderJsonArray.put(JSONObject().apply {
                        put("file_id", item.fileId)
                        put("source_id", item.sourceId)
                    })
                }
            }
            blackListJson.put("songs", songJsonArray)
            blackListJson.put("folders", folderJsonArray)
            json.put("blacklist", blackListJson)
        }

        if (options.equalizer) {
            Logger2.debug(tag = "BackupManager", message = "Adding Equalizer")
            manager.showStatus(R.string.backup_status_equalizer, appContext)
            val equalizerSettingJson = JSONObject()
            // preferences is nullable. Comparing with == true turns a null result into false, so
            // the key is always written with a boolean.
            equalizerSettingJson.put(
                "audiofx.equalizer.enable",
                SettingsStore.preferences?.getBoolean("audiofx.equalizer.enable", false) == true
            )
            // The Elvis fallbacks write 0 when preferences is null, which matches the default
            // passed to getInt. Every equalizer key is therefore present in the backup either way.
            equalizerSettingJson.put(
                "audiofx.equalizer.preset_position",
                SettingsStore.preferences?.getInt("audiofx.equalizer.preset_position", 0) ?: 0
            )
            equalizerSettingJson.put(
                "audiofx.preset_reverb.reverb_preset", SettingsStore.preferences?.getInt(
                    "audiofx.preset_reverb.reverb_preset", 0
                ) ?: 0
            )
            equalizerSettingJson.put(
                "audiofx.bass_boost.bass_strength", SettingsStore.preferences?.getInt(
                    "audiofx.bass_boost.bass_strength", 0
                ) ?: 0
            )
            equalizerSettingJson.put(
                "audiofx.virtualizer.virtualizer_strength", SettingsStore.preferences?.getInt(
                    "audiofx.virtualizer.virtualizer_strength", 0
                ) ?: 0
            )
            equalizerSettingJson.put(
                "audiofx.loudness_enhancer.gainmB", SettingsStore.preferences?.getInt(
                    "audiofx.loudness_enhancer.gainmB", 0
                ) ?: 0
            )
            // The band levels are copied as the stored string without any parsing. When
            // preferences is null or the key is missing, an empty string is written.
            equalizerSettingJson.put(
                "audiofx.equalizer.band_level", SettingsStore.preferences?.getString(
                    "audiofx.equalizer.band_level", ""
                ) ?: ""
            )
            json.put("equalizer_settings", equalizerSettingJson)
        }

        if (options.bookmarks) {
            Logger2.debug(tag = "BackupManager", message = "Adding Bookmarks")
            manager.showStatus(R.string.backup_status_bookmarks, appContext)
            val jsonArray = JSONArray()
            // Bookmarks are fetched on the IO dispatcher with a null bookmarkKey and null orderBy,
            // and downloadedOnly set to false. Each bookmark keeps its description and position
            // next to the song's file_id and source_id.
            val bookmarkBackupList = withContext(Dispatchers.IO) {
                GetBookmarksCoroutine(
                    bookmarkKey = null,
                    downloadedOnly = false,
                    context = appContext,
                    orderBy = null
                )()
            }
            bookmarkBackupList.forEach { item ->
                jsonArray.put(JSONObject().apply {
                    put("file_id", item.fileId)
                    put("source_id", item.sourceId)
                    put("description", item.description)
                    put("position", item.position)
                })
            }
            json.put("song_bookmarks", jsonArray)
        }
        // No child coroutines are launched in this scope, and every withContext call above
        // completes before the next step. The returned object therefore holds every enabled
        // section.
        return@coroutineScope json
    }
}
