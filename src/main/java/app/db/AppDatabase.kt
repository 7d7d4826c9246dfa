/*
 * Keeps the app's SQLite library of songs and folders, where each row is keyed by a file id plus a
 * source id. Each DriveItem passed to applyItem inserts or updates a row, marks rows as trashed,
 * or deletes rows, matched either by id or by lowercase path. When a my_songs row is deleted, the
 * SQL trigger copies its tags and flags into songs_metadata, and updateSongMetadata copies them
 * back when the same song is inserted again. Tag writes go through updateMetadataRow, whose
 * metadata_status conditions decide which rows a new tag may overwrite. onCreate builds the
 * current schema, and onUpgrade walks migrate one version at a time to reach it.
 * SqlHelpers.instance reads sharedInstance, so that field must be set before the getter is used.
 */
package app.db

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.config.CursorUtils.getIntOrDefault
import app.config.CursorUtils.getStringOrDefault
import app.config.CursorUtils.getStringOrNull
import app.menu.dispatch.formatDate
import app.model.AudioTag
import app.util.Logger2
import app.util.SettingsStore
import music.requests.DriveItem

/**
 * Takes the usual SQLiteOpenHelper arguments and passes them on unchanged; dbVersion is the target
 * version that onUpgrade walks toward one step at a time.
 */
class AppDatabase(appContext : Context?, dbName: String?, factory: SQLiteDatabase.CursorFactory?, dbVersion: Int) :
    SQLiteOpenHelper(appContext, dbName, factory, dbVersion) {
    /**
     * Static helpers that can be reached without holding an AppDatabase reference.
     */
    object SqlHelpers {
        /**
         * Returns the shared instance, or throws IllegalStateException while sharedInstance is
         * still null, so callers fail at once instead of carrying a null around.
         */
        val instance : AppDatabase
            get() = sharedInstance ?: throw IllegalStateException("database is not initialized")

        /**
         * Builds a parenthesised list of quoted string literals for an IN clause, e.g. [a, b'c]
         * gives ('a','b''c'). Each element goes through toString, so numbers also become quoted
         * text, and an empty collection gives ().
         */
        fun toSqlList(array: Collection<*>) : String {
            val sb = StringBuilder("(")

            array.forEachIndexed { i, it ->
                if (i != 0)
                    // The comma goes only between elements, never before the first one.
                    sb.append(",")
                // sqlEscapeString wraps the text in single quotes and doubles any quote inside it,
                // so each value can be pasted into SQL without a bind argument.
                sb.append(DatabaseUtils.sqlEscapeString(it.toString()))
            }
            sb.append(")")
            return sb.toString()
        }
    }

    /**
     * Sets only path_lower on the row with this file id and source id; UNIQUE (file_id, source_id)
     * means at most one row changes. A null lower stores SQL NULL, not the empty string that
     * applyItem writes for a missing path.
     */
    fun updateSongPathLower(fileId: String, sourceId: String?, lower: String?) {
        writableDatabase.update("my_songs", ContentValues().apply { put("path_lower", lower) }, "file_id = ? AND source_id = ?", arrayOf(fileId, sourceId) )
    }

    /**
     * Same as updateSongPathLower, but on my_folders.
     */
    fun updateFolderPathLower(fileId: String, sourceId: String?, lower: String?)  {
        writableDatabase.update("my_folders", ContentValues().apply { put("path_lower", lower) }, "file_id = ? AND source_id = ?", arrayOf(fileId, sourceId))
    }

    /**
     * Returns the stored path_lower of one song, or null when no row matches or the column holds
     * NULL.
     */
    fun getSongPathLower(fileId: String, sourceId: String) : String? {
        var pathLower : String? = null
        readableDatabase.query("my_songs", arrayOf("path_lower"), "file_id = ? AND source_id = ?", arrayOf(fileId, sourceId), null, null, null).use { c ->
            while (c.moveToNext()) {
                pathLower = c.getStringOrNull("path_lower")
            }
        }

        return pathLower
    }

    /**
     * Folder counterpart of getSongPathLower, with the same null result when nothing matches.
     */
    fun getFolderPathLower(fileId: String, sourceId: String) : String?{
        var pathLower : String? = null
        readableDatabase.query("my_folders", arrayOf("path_lower"), "file_id = ? AND source_id = ?", arrayOf(fileId, sourceId), null, null, null).use { c ->
            while (c.moveToNext()) {
                pathLower = c.getStringOrNull("path_lower")
            }
        }

        return pathLower
    }

    companion object {
        @JvmField
        var sharedInstance: AppDatabase? = null

        /**
         * Applies one DriveItem under sourceId and reports whether it changed something. File and
         * folder items are upserted: the row is inserted, or on a constraint failure updated in
         * place. Soft-delete and trash items set is_trashed, and delete items remove rows. Each of
         * these matches by file id or by lowercase path and is limited to songs, folders or both
         * by the item's scope.
         */
        fun applyItem(appDatabase: AppDatabase, db: SQLiteDatabase, fileItem: DriveItem, sourceId: String) : Boolean {
            when (fileItem)  {
                is DriveItem.FileItem -> {
                    val fileId = fileItem.fileId

                    // The apply block is inline, so each return false inside it returns from
                    // applyItem itself.
                    ContentValues().apply {
                        put("file_id", fileId)
                        put("source_id", sourceId)
                        // Null path, owner and parent values are stored as empty strings to match
                        // the column defaults, so lookups by path compare against '' rather than
                        // NULL.
                        put("path_lower", fileItem.pathLower ?: "")
                        put("file_name", fileItem.fileName)
                        put("file_size", fileItem.size)
                        put("is_owner", if (fileItem.isOwner) 1 else 0)
                        // Both dates use the zero-padded yyyy-MM-dd HH:mm:ss pattern, so text
                        // order matches time order.
                        put("last_modified_date", formatDate(fileItem.lastModified, "yyyy-MM-dd HH:mm:ss"))
                        put("created_date", formatDate(fileItem.createdDate, "yyyy-MM-dd HH:mm:ss"))
                        put("file_owner_display_name", fileItem.ownerDisplayName ?: "")
                        put("file_owner_email", fileItem.ownerEmail ?: "")
                        put("parent_id", fileItem.parentId ?: "")
                        put("is_trashed", if (fileItem.isTrashed) 1 else 0)

                        // Tag fields go into the same row. metadata_status becomes 1 only when the
                        // tag has at least one non-null field; otherwise an insert leaves the
                        // column at its default of 0.
                        val tag = fileItem.tag
                        if ( tag != null) {
                            val metadataValues = metadataToValues(tag)
                            if (metadataValues.size() > 0) {
                                putAll(metadataValues)
                                put("metadata_status", 1)
                            }
                        }
                        // insertOrThrow raises an SQLException when UNIQUE (file_id, source_id)
                        // already holds this song. The catch below then turns the insert into an
                        // update of that row with the same values.
                        try {
                            if (db.insertOrThrow("my_songs", null, this) == -1L) {
                                return false
                            }

                            // Runs only after a fresh insert and copies back what the delete
                            // trigger saved in songs_metadata for this file. With no tag,
                            // overwriteMetadata is true, so saved titles and other text fill the
                            // empty defaults; with a tag, only the saved favorite and blacklist
                            // flags come back.
                            try {
                                updateSongMetadata(db, fileId, sourceId, tag == null)
                            }
                            catch (e: Exception) {
                                // A failed restore is logged and not rethrown, so the newly
                                // inserted row still counts as applied.
                                Logger2.logError("AppDatabase", e)
                            }
                        } catch (e: SQLException) {
                            // The update writes every value, including file_id and source_id;
                            // these equal the WHERE key, so the key stays the same.
                            // updateSongMetadata is not run on this path, and zero changed rows
                            // returns false.
                            if (db.update("my_songs", this, "file_id = ? AND source_id = ?", arrayOf(fileId, sourceId)) <= 0) {
                                return false;
                            }
                        }
                    }
                }
                is DriveItem.FolderItem -> {
                    val folderId = fileItem.fileId

                    // Folders use the same insert-then-update upsert as files, without metadata
                    // and without a restore step.
                    ContentValues().apply {
                        put("file_id", folderId)
                        put("path_lower", fileItem.pathLower ?: "")
                        put("source_id", sourceId)
                        put("name", fileItem.name)
                        put("file_owner_display_name", fileItem.ownerDisplayName ?: "")
                        put("file_owner_email", fileItem.ownerEmail ?: "")
                        put("parent_id", fileItem.parentId ?: "")
                        put("is_owner", if (fileItem.isOwner) 1 else 0)
                        put("is_trashed", if (fileItem.isTrashed) 1 else 0)
                        try {
                            if (db.insertOrThrow("my_folders", null, this) == -1L) {
                                return false
                            }
                        } catch (e: SQLException) {
                            if (db.update("my_folders", this, "file_id = ? AND source_id = ?", arrayOf(folderId, sourceId)) <= 0) {
                                return false
                            }
                        }
                    }
                }
                is DriveItem.SoftDeletedItem -> {
                    // success becomes true if either table had a matching row, so with ALL scope a
                    // hit in songs or in folders is enough.
                    var success = false
                    val id = fileItem.fileId
                    val scope = fileItem.scope
                    // Identity checks on the enum: FILE touches songs, FOLDER touches folders and
                    // ALL touches both. Rows stay in place with is_trashed = 1 instead of being
                    // deleted, so the delete trigger does not fire.
                    if ( scope === DriveItem.ItemScope.FILE || scope === DriveItem.ItemScope.ALL) {
                        val values = ContentValues().apply { put("is_trashed", 1) }
                        if (db.update("my_songs", values, "file_id = ? AND source_id = ?", arrayOf(id, sourceId)) > 0) {
                            success = true
                        }
                    }

                    if ( scope === DriveItem.ItemScope.FOLDER || scope === DriveItem.ItemScope.ALL) {
                        val values = ContentValues().apply { put("is_trashed", 1) }
                        if (db.update("my_folders", values, "file_id = ? AND source_id = ?", arrayOf(id, sourceId)) > 0) {
                            success = true
                        }
                    }
                    return success
                }
                is DriveItem.TrashPathItem -> {
                    var success = false
                    val pathLower = fileItem.pathLower
                    val scope = fileItem.scope
                    // A null or blank path is refused; since '' is the stored default for an
                    // unknown path, matching it would mark every song or folder that lacks a path.
                    if (pathLower.isNullOrBlank()) {
                        Logger2.error("AppDatabase", "pathLower is blank or empty $fileItem")
                        return false
                    } else {
                        if ( scope === DriveItem.ItemScope.FILE || scope === DriveItem.ItemScope.ALL) {
                            val values = ContentValues().apply { put("is_trashed", 1) }
                            // Matches by lowercase path instead of by file id, so every row under
                            // this source with exactly that path is marked.
                            if (db.update("my_songs", values, "path_lower = ? AND source_id = ?", arrayOf(pathLower, sourceId)) > 0) {
                                success = true
                            }
                        }

                        if ( scope === DriveItem.ItemScope.FOLDER || scope === DriveItem.ItemScope.ALL) {
                            val values = ContentValues().apply { put("is_trashed", 1) }
                            if (db.update("my_folders", values, "path_lower = ? AND source_id = ?", arrayOf(pathLower, sourceId)) > 0) {
                                success = true
                            }
                        }
                    }

                    return success
                }
                is DriveItem.DeletedItem -> {
                    var success = false
                    val scope = fileItem.scope
                    val id = fileItem.fileId
                    if ( scope === DriveItem.ItemScope.FILE || scope === DriveItem.ItemScope.ALL) {
                        // No matching row leaves success false for that table, so a missing id
                        // returns false rather than throwing.
                        if (db.delete("my_songs", "file_id = ? AND source_id = ?", arrayOf(id, sourceId)) > 0) {
                            success = true
                        }
                    }

                    if ( scope === DriveItem.ItemScope.FOLDER || scope === DriveItem.ItemScope.ALL) {
                        if (db.delete("my_folders", "file_id = ? AND source_id = ?", arrayOf(id, sourceId)) > 0) {
                            success = true
                        }
                    }

                    return success
                }
                is DriveItem.DeleteByPathItem -> {
                    var success = false
                    val pathLower = fileItem.pathLower
                    val scope = fileItem.scope
                    // Applies the same blank-path refusal as TrashPathItem, here before a delete.
                    if (pathLower.isNullOrBlank()) {
                        Logger2.error("AppDatabase", "pathLower is blank or empty $fileItem")
                        return false
                    } else {
                        if ( scope === DriveItem.ItemScope.FILE || scope === DriveItem.ItemScope.ALL) {
                            // Deletes every song under this source with exactly this path, and
                            // each deleted row fires the trigger.
                            if (db.delete("my_songs", "path_lower = ? AND source_id = ?", arrayOf(pathLower, sourceId)) > 0) {
                                success = true
                            }
                        }

                        if ( scope === DriveItem.ItemScope.FOLDER || scope === DriveItem.ItemScope.ALL) {
                            if (db.delete("my_folders", "path_lower = ? AND source_id = ?", arrayOf(pathLower, sourceId)) > 0) {
                                success = true
                            }
                        }
                    }

                    return success
                }
                else -> {
                    // Any other DriveItem subtype is logged and reported as not applied, with no
                    // rows touched.
                    Logger2.warn("AppDatabase", "Unexpected fileItem $fileItem")
                    return false
                }
            }

            // Only the file and folder branches reach this point, after their insert or update has
            // changed a row.
            return true
        }

        /**
         * Copies a song's saved row from songs_metadata back onto my_songs and returns whether the
         * update changed a row. With overwriteMetadata, the non-blank text fields and the saved
         * metadata_status are written, but only to a row whose metadata_status is still 0, so tag
         * data already written is never replaced. Example: saved title X, is_favorite 1 and
         * overwriteMetadata true give {title=X, metadata_status=saved, is_favorite=1}, applied
         * where metadata_status = 0.
         */
        fun updateSongMetadata(db: SQLiteDatabase, fileId: String, sourceId: String, overwriteMetadata: Boolean) : Boolean {
            var updated = false
            // UNIQUE (file_id, source_id) on songs_metadata means the loop body runs at most once.
            db.query("songs_metadata", null, "file_id = ? AND source_id = ?", arrayOf(fileId, sourceId), null, null, null).use {  mc ->
                while (mc.moveToNext()) {
                    val title = mc.getStringOrDefault("title", "")
                    val artist = mc.getStringOrDefault("artist", "")
                    val album = mc.getStringOrDefault("album", "")
                    val album_artist = mc.getStringOrDefault("album_artist", "")
                    val track_number = mc.getStringOrDefault("track_number", "")
                    val genre = mc.getStringOrDefault("genre", "")
                    val year = mc.getStringOrDefault("year", "")
                    val duration = mc.getStringOrDefault("duration", "")
                    val isFavorite = mc.getIntOrDefault("is_favorite")
                    val isBlacklisted = mc.getIntOrDefault("is_blacklisted")
                    val metadataStatus = mc.getIntOrDefault("metadata_status")

                    val values = ContentValues()
                    if (overwriteMetadata) {
                        if (!title.isNullOrBlank())
                            values.put("title", title)
                        if (!artist.isNullOrBlank())
                            values.put("artist", artist)
                        if (!album.isNullOrBlank())
                            values.put("album", album)
                        if (!album_artist.isNullOrBlank())
                            values.put("album_artist", album_artist)
                        if (!track_number.isNullOrBlank())
                            values.put("track_number", track_number)
                        if (!genre.isNullOrBlank())
                            values.put("genre", genre)
                        if (!year.isNullOrBlank())
                            values.put("year", year)
                        if (!duration.isNullOrBlank())
                            values.put("duration", duration)
                        values.put("metadata_status", metadataStatus)
                    }

                    // Flags are copied only when they are 1, so a saved 0 never clears a flag that
                    // is already set on the new row.
                    if (isFavorite == 1)
                        values.put("is_favorite", isFavorite)

                    if (isBlacklisted == 1)
                        values.put("is_blacklisted", isBlacklisted)

                    // When overwriting, the status condition also gates the flags. Without
                    // overwriting, only the flags are written, whatever the row's status is.
                    val where = if (overwriteMetadata)
                    "file_id = ? AND source_id = ? AND metadata_status = 0"
                    else
                        "file_id = ? AND source_id = ?"

                    // With no overwrite and neither flag set, values is empty, so no update is
                    // attempted and the result stays false.
                    if ( values.size() > 0 &&
                        db.update("my_songs", values,
                            where,
                            arrayOf(fileId, sourceId)) > 0) {
                        updated = true
                    }
                }
            }

            return updated
        }

        /**
         * Sets is_blacklisted on the listed file ids in both tables, and only under source id
         * drive. A null db or an empty set skips that table. The ids are inlined as escaped
         * literals through toSqlList, while source_id stays a bind argument.
         */
        fun blacklistItems(db: SQLiteDatabase?, songList: Set<String>, folderList: Set<String>) {
            if (songList.isNotEmpty()) {
                db?.update("my_songs", ContentValues().apply { put("is_blacklisted", 1) },
                    "file_id IN ${SqlHelpers.toSqlList(songList)} AND source_id = ?", arrayOf("drive"))
            }

            if (folderList.isNotEmpty()) {
                db?.update("my_folders", ContentValues().apply { put("is_blacklisted", 1) },
                    "file_id IN ${SqlHelpers.toSqlList(folderList)} AND source_id = ?", arrayOf("drive"))
            }
        }

        /**
         * Collects only the non-null tag fields, so a missing field never overwrites a stored
         * value with NULL; a tag whose fields are all null gives empty values.
         */
        fun metadataToValues(tag: AudioTag) : ContentValues {
            val values = ContentValues()
            tag.title?.let {
                values.put("title", it)
            }
            tag.artist?.let {
                values.put("artist", it)
            }
            tag.album?.let {
                values.put("album", it)
            }
            tag.albumArtist?.let {
                values.put("album_artist", it)
            }
            tag.genre?.let {
                values.put("genre", it)
            }
            tag.duration?.let {
                values.put("duration", it)
            }
            tag.trackNumber?.let {
                values.put("track_number", it)
            }
            tag.year?.let {
                values.put("year", it)
            }
            return values
        }
    }

    /**
     * Passes type as the source id, with retryable set, so a row already at metadata_status 2 is
     * skipped unless forced. Any exception is logged with both ids and reported as false.
     */
    fun updateMetadata(id: String, type: String, tag: AudioTag, forced: Boolean) : Boolean {
        return try {
            // true when exactly one or more rows changed; an excluded status or an unknown id
            // gives false.
            updateMetadataRow(id, type, tag, true, forced) > 0
        } catch (e: java.lang.Exception) {
            Logger2.error("AppDatabase", "id = $id, type = $type")
            false
        }
    }

    /**
     * Writes tag values onto one song and returns the number of changed rows. forced matches the
     * row whatever its status and sets status 2; retryable matches any status except 2; otherwise
     * only status 0 matches. Non-forced writes set status 1. Example: a row at status 1 with
     * retryable true is rewritten and stays at 1; with retryable false, the same row is left alone
     * and 0 is returned.
     */
    fun updateMetadataRow(fileId: String, sourceId: String, tag: AudioTag, retryable: Boolean, forced: Boolean) : Int {
        val (where, whereArgs) = if (forced) {
            "file_id = ? AND source_id = ?" to arrayOf(fileId, sourceId)
        } else if (retryable) {
            // concatenateWhere wraps both parts in parentheses joined by AND; the status value is
            // bound as the third argument.
            DatabaseUtils.concatenateWhere("file_id = ? AND source_id = ?",
                "metadata_status != ?"
            ) to
                    arrayOf(fileId, sourceId, "2")
        } else {
            DatabaseUtils.concatenateWhere(
                "file_id = ? AND source_id = ?",
                "metadata_status = ?"
            ) to
                    arrayOf(fileId, sourceId, "0")
        }

        // The tag's fields go in first and metadata_status after them, so both land in a single
        // update statement.
        val values = ContentValues().apply {
            metadataToValues(tag).let { if (it.size() > 0) this.putAll(it)}

            if (forced)
                put("metadata_status", 2)
            else
                put("metadata_status", 1)

            if (this.size() == 0)
                throw IllegalArgumentException("contentValues is empty")
        }

        // Returns 0 when no row matched, including when the row's status excluded it from the
        // WHERE clause.
        return writableDatabase.update("my_songs", values,  where, whereArgs)
    }

    /**
     * Puts a song back at metadata_status 1, using id and type as file id and source id. A later
     * retryable write may then overwrite it again, while a status-0-only write skips it. Errors
     * are logged and swallowed.
     */
    fun resetMetadataStatus(id: String, type: String) {
        try {
            writableDatabase.update("my_songs", ContentValues().apply { put("metadata_status", 1) }, "file_id = ? AND source_id = ?", arrayOf(id, type))
        } catch (e: Exception) {
            Logger2.error("AppDatabase", "id = $id, type = $type")
        }
    }

    /**
     * Applies the schema change for exactly one version. onUpgrade calls it once per version in
     * ascending order, so each block relies on the tables from earlier steps. A null db makes
     * every statement a no-op.
     */
    fun migrate(db: SQLiteDatabase?, version: Int) {
        Logger2.debug("AppDatabase", "Executing v$version changes")

        if (version == 2) {
            // Drops the older tables and rebuilds through onCreate, which already holds the
            // current schema.
            db?.execSQL("DROP TABLE IF EXISTS drive_songs")
            db?.execSQL("DROP TABLE IF EXISTS songs_queue")
            db?.execSQL("DROP TABLE IF EXISTS drive_folders")
            db?.execSQL("DROP TABLE IF EXISTS songs_favorites")

            onCreate(db)
        }

        // Adds playlists and extends drive_songs with more tag columns, which step 4 then copies
        // into my_songs before dropping drive_songs.
        if (version == 3) {
            db?.execSQL("""
    CREATE TABLE playlist (
        id INTEGER PRIMARY KEY AUTOINCREMENT,
        name TEXT NOT NULL,
        description TEXT DEFAULT ''
    )
""")

            db?.execSQL("""
    CREATE TABLE playlist_songs (
        song_id TEXT NOT NULL,
        playlist_id INTEGER NOT NULL,
        song_type TEXT NOT NULL,
        UNIQUE (song_id, playlist_id, song_type)
    )
""")
            db?.execSQL("ALTER TABLE drive_songs ADD COLUMN album_artist TEXT DEFAULT ''")
            db?.execSQL("ALTER TABLE drive_songs ADD COLUMN track_number TEXT DEFAULT ''")
            db?.execSQL("ALTER TABLE drive_songs ADD COLUMN genre TEXT DEFAULT ''")
            db?.execSQL("ALTER TABLE drive_songs ADD COLUMN year TEXT DEFAULT ''")
            db?.execSQL("ALTER TABLE drive_songs ADD COLUMN duration TEXT DEFAULT ''")
            db?.execSQL("ALTER TABLE drive_songs ADD COLUMN file_size INTEGER DEFAULT 0")
        }

        // Moves the drive tables into my_songs and my_folders, which carry a source id. The order
        // matters: new tables first, then the copies, then the favorites, then the drops, because
        // the copies and the favorite lookup read the old tables.
        if (version == 4) {
            db?.execSQL("""
    CREATE TABLE my_songs (
        id INTEGER PRIMARY KEY AUTOINCREMENT, 
        file_id TEXT NOT NULL, 
        source_id TEXT NOT NULL,
        path_lower TEXT DEFAULT '',
        file_name TEXT,
        title TEXT DEFAULT '',
        artist  TEXT DEFAULT '',
        album TEXT DEFAULT '',
        album_artist TEXT DEFAULT '',
        track_number TEXT DEFAULT '',
        genre TEXT DEFAULT '',
        year TEXT DEFAULT '',
        duration TEXT DEFAULT '',
        file_size INTEGER DEFAULT 0,
        last_modified_date TEXT DEFAULT '',
        created_date TEXT DEFAULT '',
        parent_id TEXT DEFAULT '',
        file_owner_display_name TEXT DEFAULT '',
        file_owner_email TEXT DEFAULT '',
        played_count INTEGER DEFAULT 0,
        last_played_date TEXT DEFAULT '',
        is_owner INTEGER DEFAULT 0,
        is_downloaded INTEGER DEFAULT 0,
        is_blacklisted INTEGER DEFAULT 0,
        is_favorite INTEGER DEFAULT 0,
        is_trashed INTEGER DEFAULT 0,
        metadata_status INTEGER DEFAULT 0,
        status INTEGER DEFAULT 0,
        UNIQUE (file_id, source_id)
    )
""")

            // In the copies below, the old id becomes file_id, and IFNULL(NULL, 'drive') always
            // yields 'drive', so every copied row gets that source id. is_metadata_loaded becomes
            // metadata_status.
            db?.execSQL("""
    CREATE TABLE my_folders (
        id INTEGER PRIMARY KEY AUTOINCREMENT,
        file_id TEXT NOT NULL,
        source_id TEXT NOT NULL,
        path_lower TEXT DEFAULT '',
        name TEXT DEFAULT '',
        file_owner_display_name TEXT DEFAULT '',
        file_owner_email TEXT DEFAULT '',
        parent_id TEXT DEFAULT '',
        is_owner INTEGER DEFAULT 0,
        is_blacklisted INTEGER DEFAULT 0,
        is_trashed INTEGER DEFAULT 0,
        status INTEGER DEFAULT 0,
        UNIQUE (file_id, source_id)
    )
""")
            //migrate drive_songs into my_songs
            db?.execSQL("""
                INSERT INTO my_songs (
                    file_id,
                    source_id,
                    file_name,
                    title,
                    artist,
                    album,
                    album_artist,
                    track_number,
                    genre,
                    year,
                    duration,
                    last_modified_date,
                    created_date,
                    parent_id,
                    file_owner_display_name,
                    file_owner_email,
                    file_size,
                    metadata_status
                ) 
                SELECT
                    id,
                    IFNULL(NULL, 'drive'),
                    file_name,
                    title,
                    artist,
                    album,
                    album_artist,
                    track_number,
                    genre,
                    year,
                    duration,
                    last_modified_date,
                    created_date,
                    parent_id,
                    file_owner_display_name,
                    file_owner_email,
                    file_size,
                    is_metadata_loaded
                FROM drive_songs
                """)

           //migrate drive_folders into my_folders
            db?.execSQL("""
                INSERT INTO my_folders (
                    file_id,
                    source_id,
                    name,
                    parent_id,
                    file_owner_display_name,
                    file_owner_email
                )
                SELECT
                    id,
                    IFNULL(NULL, 'drive'),
                    name,
                    parent_id,
                    file_owner_display_name,
                    file_owner_email
                FROM drive_folders
                """)

            // The queue is dropped and recreated empty, so queue entries from before this step are
            // not kept.
            db?.execSQL("DROP TABLE IF EXISTS songs_queue")

            db?.execSQL("""
    CREATE TABLE songs_queue (
        id INTEGER NOT NULL
    )
""")

           //migrate songs_favorites into my_songs
            db?.execSQL("""
                UPDATE my_songs
                SET is_favorite = 1
                WHERE file_id IN (SELECT id FROM songs_favorites)
            """)

            // The old tables are dropped only after their rows and favorites have been copied out.
            db?.execSQL("DROP TABLE IF EXISTS drive_songs")
            db?.execSQL("DROP TABLE IF EXISTS drive_folders")
            db?.execSQL("DROP TABLE IF EXISTS songs_favorites")

            // From this step on, each deleted song keeps its tags and flags in this table, so
            // applyItem can restore them.
            db?.execSQL("""
    CREATE TABLE songs_metadata (
        file_id TEXT NOT NULL,
        source_id TEXT NOT NULL,
        title TEXT DEFAULT '',
        artist TEXT DEFAULT '',
        album TEXT DEFAULT '', 
        album_artist TEXT DEFAULT '', 
        genre TEXT DEFAULT '',
        track_number TEXT DEFAULT '',
        year TEXT DEFAULT '', 
        duration TEXT DEFAULT '', 
        is_favorite INTEGER DEFAULT 0, 
        is_blacklisted INTEGER DEFAULT 0,
        metadata_status INTEGER DEFAULT 0,
        UNIQUE (file_id, source_id)
    )
""")
            // INSERT OR REPLACE keeps one saved row per (file_id, source_id), and the latest
            // deletion wins.
            db?.execSQL("""
    CREATE TRIGGER IF NOT EXISTS song_delete_trigger 
        AFTER DELETE ON my_songs
        FOR EACH ROW
    BEGIN
        INSERT OR REPLACE INTO songs_metadata(
            file_id,
            source_id,
            title,
            artist,
            album,
            album_artist,
            genre,
            year,
            track_number,
            duration,
            is_favorite,
            is_blacklisted,
            metadata_status
        ) 
	    VALUES (
            OLD.file_id,
            OLD.source_id,
            OLD.title,
            OLD.artist,
            OLD.album,
            OLD.album_artist,
            OLD.genre,
            OLD.year,
            OLD.track_number,
            OLD.duration,
            OLD.is_favorite,
            OLD.is_blacklisted,
            OLD.metadata_status
        ); 
    END
""")
            //migrate excluded song/folder list
            try {
                // Exclusion lists kept in preferences become is_blacklisted flags; a null
                // preferences object counts as empty sets.
                val songList = SettingsStore.preferences?.getStringSet("excluded_songs_from_list", emptySet()) ?: emptySet()
                val folderList = SettingsStore.preferences?.getStringSet("excluded_folders_list", emptySet()) ?: emptySet()

                // The preferences are removed only if blacklistItems returned without throwing. On
                // any exception both are kept, the error is logged and the upgrade goes on.
                blacklistItems(db, songList, folderList)

                //remove prefs
                SettingsStore.removePreference("excluded_folders_list")
                SettingsStore.removePreference("excluded_songs_from_list")
            } catch (e: Exception) {
                Logger2.logError("AppDatabase", e)
            }
        }

        if (version == 5) {
            // Step 3 made playlist_songs without song_order; this step adds it.
            db?.execSQL("ALTER TABLE playlist_songs ADD COLUMN song_order INTEGER DEFAULT 0")

            // Also adds bookmarks and artist info, with the same definitions as onCreate.
            db?.execSQL("""
    CREATE TABLE song_bookmarks (
        id INTEGER PRIMARY KEY AUTOINCREMENT, 
        file_id TEXT NOT NULL, 
        source_id TEXT NOT NULL,
        description TEXT DEFAULT '',
        position INTEGER DEFAULT 0,
        UNIQUE (file_id, source_id, description, position)
    )
""")

            db?.execSQL("""
    CREATE TABLE artist_info (
        id INTEGER PRIMARY KEY AUTOINCREMENT,
        resource_id INTEGER NOT NULL,
        source_id TEXT NOT NULL,
        name TEXT NOT NULL,
        real_name TEXT DEFAULT '',
        profile TEXT DEFAULT '',
        image_url TEXT DEFAULT '',
        UNIQUE (resource_id, source_id, name)
    )
""")

            db?.execSQL("""
            UPDATE playlist_songs SET song_order = (SELECT max(song_order)+1 FROM playlist_songs ps 
            WHERE ps.playlist_id = playlist_songs.playlist_id)
            """)
        }
    }

    /**
     * Builds the full current schema in one pass, both for a new database and for step 2. Each
     * definition must match what steps 3 to 5 produce, so a column change has to be made in both
     * places.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL("""
    CREATE TABLE my_songs (
        id INTEGER PRIMARY KEY AUTOINCREMENT, 
        file_id TEXT NOT NULL, 
        source_id TEXT NOT NULL,
        path_lower TEXT DEFAULT '',
        file_name TEXT,
        title TEXT DEFAULT '',
        artist  TEXT DEFAULT '',
        album TEXT DEFAULT '',
        album_artist TEXT DEFAULT '',
        track_number TEXT DEFAULT '',
        genre TEXT DEFAULT '',
        year TEXT DEFAULT '',
        duration TEXT DEFAULT '',
        file_size INTEGER DEFAULT 0,
        last_modified_date TEXT DEFAULT '',
        created_date TEXT DEFAULT '',
        parent_id TEXT DEFAULT '',
        file_owner_display_name TEXT DEFAULT '',
        file_owner_email TEXT DEFAULT '',
        played_count INTEGER DEFAULT 0,
        last_played_date TEXT DEFAULT '',
        is_owner INTEGER DEFAULT 0,
        is_downloaded INTEGER DEFAULT 0,
        is_blacklisted INTEGER DEFAULT 0,
        is_favorite INTEGER DEFAULT 0,
        is_trashed INTEGER DEFAULT 0,
        metadata_status INTEGER DEFAULT 0,
        status INTEGER DEFAULT 0,
        UNIQUE (file_id, source_id)
    )
""")

        db?.execSQL("""
    CREATE TABLE my_folders (
        id INTEGER PRIMARY KEY AUTOINCREMENT,
        file_id TEXT NOT NULL,
        source_id TEXT NOT NULL,
        path_lower TEXT DEFAULT '',
        name TEXT DEFAULT '',
        file_owner_display_name TEXT DEFAULT '',
        file_owner_email TEXT DEFAULT '',
        parent_id TEXT DEFAULT '',
        is_owner INTEGER DEFAULT 0,
        is_blacklisted INTEGER DEFAULT 0,
        is_trashed INTEGER DEFAULT 0,
        status INTEGER DEFAULT 0,
        UNIQUE (file_id, source_id)
    )
""")

        db?.execSQL("""
    CREATE TABLE songs_queue (
        id INTEGER NOT NULL
    )
""")

        db?.execSQL("""
    CREATE TABLE playlist (
        id INTEGER PRIMARY KEY AUTOINCREMENT,
        name TEXT NOT NULL,
        description TEXT DEFAULT ''
    )
""")

        // song_order is part of the fresh table here, while older databases get it from step 5.
        db?.execSQL("""
    CREATE TABLE playlist_songs (
        song_id TEXT NOT NULL,
        playlist_id INTEGER NOT NULL,
        song_type TEXT NOT NULL,
        song_order INTEGER DEFAULT 0,
        UNIQUE (song_id, playlist_id, song_type)
    )
""")
        db?.execSQL("""
    CREATE TABLE songs_metadata (
        file_id TEXT NOT NULL,
        source_id TEXT NOT NULL,
        title TEXT DEFAULT '',
        artist TEXT DEFAULT '',
        album TEXT DEFAULT '', 
        album_artist TEXT DEFAULT '', 
        genre TEXT DEFAULT '',
        track_number TEXT DEFAULT '',
        year TEXT DEFAULT '', 
        duration TEXT DEFAULT '', 
        is_favorite INTEGER DEFAULT 0, 
        is_blacklisted INTEGER DEFAULT 0,
        metadata_status INTEGER DEFAULT 0,
        UNIQUE (file_id, source_id)
    )
""")
        // Fires after every my_songs delete, including clearSourceData and the delete branches of
        // applyItem. It saves tags, the favorite and blacklist flags and metadata_status.
        db?.execSQL("""
    CREATE TRIGGER IF NOT EXISTS song_delete_trigger 
        AFTER DELETE ON my_songs
        FOR EACH ROW
    BEGIN
        INSERT OR REPLACE INTO songs_metadata(
            file_id,
            source_id,
            title,
            artist,
            album,
            album_artist,
            genre,
            year,
            track_number,
            duration,
            is_favorite,
            is_blacklisted,
            metadata_status
        ) 
	    VALUES (
            OLD.file_id,
            OLD.source_id,
            OLD.title,
            OLD.artist,
            OLD.album,
            OLD.album_artist,
            OLD.genre,
            OLD.year,
            OLD.track_number,
            OLD.duration,
            OLD.is_favorite,
            OLD.is_blacklisted,
            OLD.metadata_status
        ); 
    END
""")

        db?.execSQL("""
    CREATE TABLE song_bookmarks (
        id INTEGER PRIMARY KEY AUTOINCREMENT, 
        file_id TEXT NOT NULL, 
        source_id TEXT NOT NULL,
        description TEXT DEFAULT '',
        position INTEGER DEFAULT 0,
        UNIQUE (file_id, source_id, description, position)
    )
""")

        db?.execSQL("""
    CREATE TABLE artist_info (
        id INTEGER PRIMARY KEY AUTOINCREMENT,
        resource_id INTEGER NOT NULL,
        source_id TEXT NOT NULL,
        name TEXT NOT NULL,
        real_name TEXT DEFAULT '',
        profile TEXT DEFAULT '',
        image_url TEXT DEFAULT '',
        UNIQUE (resource_id, source_id, name)
    )
""")
    }

    /**
     * Runs each version step from oldVersion + 1 up to newVersion in order, e.g. 2 to 5 runs steps
     * 3, 4 and 5. A gap of one takes the same single step. From version 1, step 2 already builds
     * the current schema, so the upgrade ends there.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int)
    {
        Logger2.debug("AppDatabase", "Upgrading database from version $oldVersion to $newVersion")
        // An oldVersion equal to newVersion gives an empty range, so nothing runs.
        for (version in (oldVersion + 1) .. newVersion) {
            migrate(db, version)
            // Step 2 builds the whole current schema through onCreate, so no later step applies.
            if (version == 2)
                break
        }

        Logger2.debug("AppDatabase", "Database upgraded from version $oldVersion to $newVersion")
    }
}

/**
 * Removes the songs and folders of a signed-out source from the library.
 */
fun clearSourceData(database: AppDatabase, sourceId: String) {
    val db = database.writableDatabase
    // Both deletes run in one transaction. endTransaction commits only if setTransactionSuccessful
    // was reached, so an exception after the first delete rolls that delete back.
    db.beginTransaction()
    try {
        // Each deleted song still fires song_delete_trigger, so its tags and flags survive in
        // songs_metadata after the source is cleared.
        db.delete("my_songs", "source_id = ?", arrayOf(sourceId))
        db.delete("my_folders", "source_id = ?", arrayOf(sourceId))
        db.setTransactionSuccessful()
    } finally {
        // In finally, so the transaction is always closed even when a delete throws.
        db.endTransaction()
    }
}
