/*
 * Reads and updates the song library kept in the my_songs table. Most methods switch to
 * Dispatchers.IO and pass the work to a dedicated query, updater or task object, so this object
 * mostly routes calls. getTracks builds the shared library filter (blacklist, trash, source
 * availability, downloaded-only mode, duplicate grouping) and ends in querySongs. searchSongs maps
 * media search extras onto getTracks, and getSortOrder turns a SongSort into ORDER BY text for
 * callers.
 */
package app.repository

import android.app.Application
import android.content.Context
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import app.config.CursorUtils.getIntOrDefault
import app.model.ArtworkSource
import app.model.Bookmark
import app.model.ItemLoader
import app.model.Song
import app.util.Logger2
import app.util.SettingsStore
import music.sort.SongSort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import source.util.SourceUtil

object SongRepository : DatabaseRepository() {

    /**
     * Marks every song of the item (album, artist, genre...) as favourite.
     */
    suspend fun addToFavorites(context: Context, itemLoader: ItemLoader) {
        withContext(Dispatchers.IO) {
            AddToFavoritesCoroutine(itemLoader, context)()
        }
    }

   /**
    * Fragments are joined with AND. Every fragment carries literal values except the caller's
    * where, which is added last, so selectionArgs bind only to the placeholders in where. When
    * preferences is null, downloaded-only mode counts as off and duplicate hiding as on.
    */
   suspend fun getTracks(context: Context, where: String?, selectionArgs: Array<out String?>?, limit: String?, orderBy: String?): ArrayList<Song> {
        // Drops blacklisted songs, and also songs whose parent folder is flagged blacklisted in
        // my_folders for the same source.
        var selection = DatabaseUtils.concatenateWhere("is_blacklisted != 1", "parent_id NOT IN " +
                "(SELECT d.file_id FROM my_folders d " +
                "WHERE d.is_blacklisted = 1 AND d.source_id = my_songs.source_id)")
        if (SettingsStore.preferences?.getBoolean("is_downloaded_only", false)==true) {
            // Unavailable sources are dropped entirely. Available sources that do not play
            // offline keep only rows with is_downloaded = 1. Other sources stay unfiltered.
            for (source in SourceUtil.sources) {
                // Source ids are written into the SQL text between quotes rather than bound as
                // arguments.
                if (!source.isAvailable(context))
                    selection = DatabaseUtils.concatenateWhere(
                        selection,
                        "source_id != '" + source.id + "'"
                    )
                else if (!source.isOfflineCapable())
                    // For a source with id a this adds (source_id != 'a' OR is_downloaded = 1), so
                    // only that source's downloaded rows pass.
                    selection = DatabaseUtils.concatenateWhere(
                        selection,
                        "(source_id != '" + source.id + "'" +
                                " OR is_downloaded = 1)"
                    )
            }
        } else {
            // Outside downloaded-only mode every unavailable source is excluded. Swapping the
            // argument order only changes the text, since each step joins with AND.
            for (source in SourceUtil.sources) {
                if (!source.isAvailable(context))
                    selection = DatabaseUtils.concatenateWhere(
                        "source_id != '" + source.id + "'",
                        selection
                    )
            }
        }
        // Trashed songs are excluded in both modes.
        selection = DatabaseUtils.concatenateWhere(
            "is_trashed = 0",
            selection
        )
        // concatenateWhere returns the other side unchanged when where is null or empty, so a null
        // where adds nothing.
        selection = DatabaseUtils.concatenateWhere(
            selection,
            where
        )
       // Example: two rows with status 1, both named a.mp3 and with equal title, artist and album,
       // come back as one song, while two status 0 rows with those same values both come back.
       if (SettingsStore.preferences?.getBoolean("hide_duplicates_in_library", true) ?: true) {
           // songs with metadata_status 0 stay ungrouped, the others are grouped by file name and tags
           return SongRepository.querySongs(selection, selectionArgs, limit, orderBy,
               "(CASE WHEN metadata_status = 0 THEN id ELSE file_name END)" +
                       ", title, artist" +
                       ", album")
       }
       // With duplicates shown, no GROUP BY is passed.
       return SongRepository.querySongs(selection, selectionArgs, limit, orderBy, null)
    }

    /**
     * random takes priority over sort and ignores its direction. A sortType outside 10 to 18 gives
     * null, meaning no ordering, and isDescending is then ignored.
     */
    fun getSortOrder(sort: SongSort, random: Boolean) : String? {

        if (random) {
            return "RANDOM()"
        }

        val sortBy: String? = when(sort.sortType) {
            10 -> {
                "CASE \n" +
                    "WHEN title IS NULL OR title = '' THEN file_name COLLATE NOCASE\n" +
                    "ELSE title COLLATE NOCASE\n" +
                    "END"
            }
            11 -> ("file_name COLLATE NOCASE")
            // Example: track_number 2003 sorts as 3 and 12 sorts as 12; a blank value takes the
            // ELSE branch, and SQLite casts it to 0.
            12 -> {
                // track numbers of 1000 and above are sorted by their remainder modulo 1000
                "CASE\n" +
                "WHEN TRIM(track_number) != '' AND CAST(track_number AS INTEGER) >= 1000 THEN CAST(track_number AS INTEGER) % 1000\n" +
                "ELSE CAST(track_number AS INTEGER)\n" +
                "END"
            }
            13 -> {
                "CASE \n" +
                    "WHEN TRIM(duration) = '' THEN 0 \n" +
                    "ELSE CAST(duration AS INTEGER) \n" +
                    "END"
            }
            14 -> {
                "CASE \n" +
                    "WHEN TRIM(year) = '' THEN 0 \n" +
                    "ELSE CAST(year AS INTEGER) \n" +
                    "END"
            }
            15 -> {
                "created_date"
            }
            16 -> {
                "album COLLATE NOCASE"
            }
            17 -> {
                "artist COLLATE NOCASE"
            }
            18 -> {
                "song_order"
            }
            else -> {
                null
            }
        }
        if (sortBy==null)
            return null
        // DESC is appended to the whole expression. For example, sortType 17 descending gives
        // "artist COLLATE NOCASE DESC", and for a CASE the ordering follows the CASE result.
        return if (sort.isDescending) "$sortBy DESC" else sortBy
    }

    /**
     * Reads the songs with these ids afresh from the database; with orderByIds they come back in
     * the order of the ids.
     */
    suspend fun loadSongsByIds(songIds: Collection<Long>, orderByIds: Boolean) = withContext(Dispatchers.IO) {
        SongsForIdsLoader(songIds, orderByIds).load()
    }

    /**
     * JvmName is needed because both overloads erase to the same JVM signature, a Collection, a
     * boolean and the continuation.
     */
    @JvmName("loadSongsByIdsOfSongs")
    suspend fun loadSongsByIds(songs: Collection<Song>, orderByIds: Boolean) =
        loadSongsByIds(songs.map { it.id }, orderByIds)

    /**
     * This is not a suspend function, so the query runs on the caller's thread; with no matching
     * row the result stays false.
     */
    fun isDownloaded(fileId: String, sourceId: String) : Boolean {

        var isDownloaded = false
        val where = "file_id = ? AND source_id = ?"

        val db = readableDatabase()
        db.query(
            "my_songs", arrayOf("is_downloaded"), where, arrayOf(fileId, sourceId),
            null, null, null
        ).use { cursor ->
            // the last matching row decides
            while (cursor.moveToNext()) {
                isDownloaded =
                    cursor.getIntOrDefault(
                        "is_downloaded"
                    ) == 1
            }
        }
        return isDownloaded
    }

    /**
     * Removes every song of the item (album, artist, genre...) from the favourites.
     */
    suspend fun removeFromFavorites(application: Application, itemLoader: ItemLoader) {
        withContext(Dispatchers.IO) {
            RemoveFromFavoritesTask(itemLoader, application).run()
        }
    }

    /**
     * Removes the offline copies of every song of the item (album, artist, genre...).
     */
    suspend fun removeOfflineCopies(application: Application, itemLoader: ItemLoader) {
        withContext(Dispatchers.IO) {
            CleanLibraryCoroutine(itemLoader, application)()
        }
    }

    suspend fun searchSongs(context: Context, query: String, extras: Bundle, length: Int)
            : ArrayList<Song> {

        // Example: length 20 gives "0,20", SQLite's offset,count form for the first 20 rows; zero
        // or less leaves the result unlimited.
        val limit = if (length > 0) "0," + length else null

        var selection: String? = null
        var selectionValues: Array<String>? = null
        var songs: ArrayList<Song>

        // A focus other than the four handled below, or none at all, leaves selection null and
        // goes straight to the keyword search.
        when(extras.getString(MediaStore.EXTRA_MEDIA_FOCUS)) {

            MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE -> {
                val ar = extras.getString(MediaStore.EXTRA_MEDIA_ARTIST)
                Logger2.debug("SongRepository", "Focused artist search: '$ar'")
                selection = "artist LIKE ? OR album_artist LIKE ?"
                selectionValues = arrayOf("%$ar%", "%$ar%")
            }

            MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE -> {
                val alb = extras.getString(MediaStore.EXTRA_MEDIA_ALBUM)
                val art =  extras.getString(MediaStore.EXTRA_MEDIA_ARTIST)
                Logger2.debug("SongRepository", "Focused album search: album='$alb' artist='$art'")
                // Builds "((artist LIKE ? OR album_artist LIKE ?)) AND (album LIKE ?)", so the
                // three values bind as artist, artist, album in that order.
                selection = andWhere("(artist LIKE ? OR album_artist LIKE ?)", "album LIKE ?")
                selectionValues = arrayOf("%$art%", "%$art%",
                    "%$alb%")
            }

            MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE -> {
                val gen = extras.getString(MediaStore.EXTRA_MEDIA_GENRE)
                selection = "genre LIKE ?"
                selectionValues = arrayOf("%$gen%")
                Logger2.debug("SongRepository", "Focused genre search: '$gen'")
            }

            MediaStore.Audio.Media.ENTRY_CONTENT_TYPE -> {
                val alb = extras.getString(MediaStore.EXTRA_MEDIA_ALBUM)
                val art =  extras.getString(MediaStore.EXTRA_MEDIA_ARTIST)
                val tit =  extras.getString(MediaStore.EXTRA_MEDIA_TITLE)
                Logger2.debug("SongRepository", "Focused media search: title='$tit' album='$alb' artist='$art'")
                // Nesting gives "(((file_name LIKE ? OR title LIKE ?)) AND (album LIKE ?)) AND
                // ((artist LIKE ? OR album_artist LIKE ?))", whose five placeholders take title,
                // title, album, artist, artist.
                selection = andWhere(andWhere("(file_name LIKE ?" +
                        " OR title LIKE ?)", "album LIKE ?"),
                        "(artist LIKE ?" + " OR album_artist LIKE ?)")
                selectionValues = arrayOf("%$tit%", "%$tit%", "%$alb%",
                    "%$art%", "%$art%")
            }
        }

        // The focused search goes through getTracks, so the library filters apply. An empty result
        // falls through to the keyword search instead of being returned.
        if (null != selection) {
            songs = getTracks(context, selection, selectionValues, limit, null)
            if (songs.isNotEmpty())
                return songs
        }

        // The keyword is matched against file name, title, artist and album, with the same limit
        // as the focused search.
        return if (!query.isBlank()) {
            Logger2.debug("SongRepository", "Unfocused search for '$query'")
            getTracks(context,
                "file_name LIKE ? OR title LIKE ? OR " +
                        "artist LIKE ? OR " +
                        "album LIKE ?",
                arrayOf("%$query%", "%$query%", "%$query%",
                    "%$query%"), limit, null
            )
        } else {
            // With a blank keyword every song that passes the filters is eligible, in random order
            // and capped by limit.
            Logger2.debug("SongRepository", "Unfocused search without keyword")
            getTracks(context, null, null, limit, "RANDOM()")
        }
    }

    /**
     * Same as loadSongsByIds without keeping the order of the ids.
     */
    suspend fun reloadSongs(songIds: Collection<Long>) = loadSongsByIds(songIds, false)

    /**
     * Named for the JVM because of the same erasure clash as loadSongsByIdsOfSongs.
     */
    @JvmName("reloadSongsOfSongs")
    suspend fun reloadSongs(songs: Collection<Song>) = loadSongsByIds(songs, false)

    /**
     * Calls querySongs directly rather than getTracks, so blacklisted, trashed and
     * unavailable-source songs are still found; the first row is returned, or null.
     */
    suspend fun findByFileAndSource(
        fileId: String,
        sourceId: String
    ) = this.querySongs(
        "file_id = ? AND source_id = ?",
        arrayOf(fileId, sourceId),
        null, null, null).firstOrNull()

    /**
     * Uses the same selection as findByFileAndSource but loads through SongFilesLoader; the first
     * result or null is returned.
     */
    suspend fun findInFileAndSource(
        fileId: String,
        sourceId: String
    ) = withContext(Dispatchers.IO) {
        SongFilesLoader(
            "file_id = ? AND source_id = ?",
            arrayOf(fileId, sourceId)
        ).load()
    }.firstOrNull()

    /**
     * The argument order changes here: this method takes limit, orderBy, groupBy, while
     * SongsInternalQuery receives groupBy, orderBy, limit after the arguments.
     */
    suspend fun querySongs(selection: String?, selectionArgs: Array<out String?>?, limit: String?, orderBy: String?,
                           groupBy: String?
    ): ArrayList<Song> = withContext(Dispatchers.IO) {
        SongsInternalQuery(selection, selectionArgs, groupBy, orderBy, limit)()
    }

    /**
     * Sets or clears the blacklist flag of one song.
     */
    suspend fun setBlacklistStatus(fileId: String, sourceId: String, isBlacklisted: Boolean) = withContext(Dispatchers.IO) {
        SetBlacklistLambda(fileId, sourceId, isBlacklisted)()
    }

    /**
     * Sets (isFavorite = 1) or clears (isFavorite = 0) the favourite flag of one song; true when a row changed.
     */
    suspend fun setFavorite(fileId: String, sourceId: String, isFavorite: Int) = withContext(Dispatchers.IO) {
        SongFavoriteUpdater(isFavorite, fileId, sourceId)
    }

    suspend fun setDownloadState(fileId: String, sourceId: String, isDownloaded: Boolean) = withContext(Dispatchers.IO) {
        SongDownloadedUpdater(fileId, sourceId, isDownloaded)
    }

    /**
     * Each of these three checks runs its query object on Dispatchers.IO with the given
     * ArtworkSource.
     */
    suspend fun isFavorite(song: ArtworkSource) = withContext(Dispatchers.IO) { IsFavoriteQuery(song)() }

    suspend fun isBlacklisted(song: ArtworkSource) = withContext(Dispatchers.IO) { IsBlacklistedQuery(song)() }

    suspend fun isDownloaded(song: ArtworkSource) = withContext(Dispatchers.IO) { IsDownloadedQuery(song)() }

    /**
     * Stores the play date; 0 clears it.
     */
    suspend fun setLastPlayed(time: Long, fileId: String, sourceId: String) = withContext(Dispatchers.IO) {
        SongPlayedDateUpdate(time, fileId, sourceId).execute()
    }

    /**
     * Alias of setLastPlayed with the same arguments in the same order.
     */
    suspend fun updateLastPlayedDate(time: Long, fileId: String, sourceId: String) = setLastPlayed(time, fileId, sourceId)

    /**
     * Sets the play count to playedCount.
     */
    suspend fun updatePlayedCount(playedCount: Long, fileId: String, sourceId: String) = withContext(Dispatchers.IO) {
        SongPlayedCountUpdate(fileId, sourceId, playedCount).execute()
    }

    /**
     * Unlike updatePlayedCount, this takes no count value; the change is left to
     * IncrementPlayCount.
     */
    suspend fun incrementPlayCount(fileId: String, sourceId: String) = withContext(Dispatchers.IO) {
        IncrementPlayCount(fileId, sourceId)()
    }

    /**
     * Here the order is fileId, sourceId, time, whereas setLastPlayed takes time first.
     */
    suspend fun setLastModified(fileId: String, sourceId: String, time: Long) = withContext(Dispatchers.IO) {
        SongModifiedDateUpdate(fileId, sourceId, time).execute()
    }

    /**
     * Removes a folder row from my_folders; with recursive, its sub-folders first.
     */
    suspend fun removeFromListingJob(fileId: String, sourceId: String, recursive: Boolean) = withContext(Dispatchers.IO) {
        RemoveFromListingJob(fileId, sourceId, recursive).run()
    }

    suspend fun removeAllOfflineData(context: Context) = withContext(Dispatchers.IO) {
        RemoveAllOfflineTask(context).run()
    }

    suspend fun insertBookmark(bookmark: Bookmark) = withContext(Dispatchers.IO) { SongBookmarkInsert(bookmark)() }

    /**
     * Bookmarks of song, or of all songs when song is null (downloadedOnly then drops those of
     * blacklisted, trashed and unavailable songs); limit is an SQL LIMIT value or null.
     */
    suspend fun getBookmarks(song: Song?, downloadedOnly: Boolean, context: Context, limit: String?) =
        withContext(Dispatchers.IO) { GetBookmarksCoroutine(song, downloadedOnly, context, limit)() }

    /**
     * sourceId may be null; NumOfSongsJob decides what a null means, and NumOfFavoriteSongsJob
     * does the same in countFavoriteSongs.
     */
    suspend fun countSongs(sourceId: String?) = withContext(Dispatchers.IO) { NumOfSongsJob(sourceId).run() }

    suspend fun countFavoriteSongs(sourceId: String?) = withContext(Dispatchers.IO) { NumOfFavoriteSongsJob(sourceId).run() }

    suspend fun getRealPathFromUri(application: Application, contentUri: Uri) = withContext(Dispatchers.IO) {
        // The package qualifier is required: an unqualified call here would resolve to this member
        // of SongRepository and call itself.
        app.repository.getRealPathFromUri(application, contentUri)
    }

    /**
     * Songs under parentId (all songs when null), sorted by sortSetting or at random.
     */
    suspend fun getAllSongsWithAlbum(context: Context, parentId: String?, sortSetting: SongSort, random: Boolean, limit: String?) =
        withContext(Dispatchers.IO) { GetAllSongsCoroutine(sortSetting, random, parentId, context, limit)() }

    suspend fun getFavoriteSongs(context: Context, limit: String?, random: Boolean) =
        withContext(Dispatchers.IO) { GetFavoriteSongsCoroutine(context, limit, random)() }

    /**
     * Like findByFileAndSource, this bypasses getTracks, so a song with this id is found
     * regardless of the library filters; the first row or null is returned.
     */
    suspend fun findById(songId: String?) = querySongs("id = ?", arrayOf(songId), null, null, null).firstOrNull()
}
