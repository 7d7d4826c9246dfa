/*
 * Loads the songs of a playlist as Song objects. Ids -2 and -1 go to getMostPlayedSongs and
 * getLastPlayedSongs on the IO dispatcher. Other ids join my_songs with playlist_songs and drop
 * trashed rows; when asked, they also drop rows of sources that are unavailable or not downloaded.
 * Ordering comes from SQL when SongRepository.getSortOrder gives one; otherwise songSort orders
 * the list in memory and applyLimit applies the limit afterwards.
 */
package app.repository

import android.content.Context
import android.database.DatabaseUtils
import app.config.CursorUtils.getIntOrDefault
import app.db.AppDatabase
import app.menu.dispatch.queryDatabase
import app.model.Song
import app.util.SettingsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.sort.SongSort
import source.util.SourceUtil

suspend fun PlaylistSongsLoader(playListId: Int,
                                context: Context,
                                limit: String?,
                                isFreshCopy: Boolean,
                                isSongDownloadVisibleOnly: Boolean
) : ArrayList<Song> {
    return when (playListId) {
        -2 -> withContext(Dispatchers.IO) {
            getMostPlayedSongs(context, isFreshCopy, limit)
        }
        -1 -> withContext(Dispatchers.IO) {
            getLastPlayedSongs(context, isFreshCopy, limit)
        }
        else -> {
            val songSort = SongSort("PLAYLIST_SONGS_SORT_ORDER", 18, "PLAYLIST_SONGS_SORT_ASCENDING", true)

            val songs = ArrayList<Song>()
            // Table and column names
            val TABLE_NAME = "my_songs songs INNER JOIN playlist_songs p_songs ON songs.file_id = p_songs.song_id"

            val COLUMN_NAMES = arrayOf(
                "songs.id",
                "songs.file_id",
                "songs.source_id",
                "songs.file_name",
                "songs.title",
                "songs.artist",
                "songs.album_artist",
                "songs.album",
                "songs.track_number",
                "songs.duration",
                "songs.year",
                "songs.created_date",
                "songs.last_modified_date",
                "songs.file_size",
                "songs.is_blacklisted",
                "songs.is_owner",
                "songs.is_favorite",
                "songs.is_downloaded",
                "p_songs.song_order"
            )
            var SQL_SELECTION: String? = "p_songs.playlist_id = ?"
            val SQL_SELECTION_ARGS = arrayOf(playListId.toString())
            val SQL_GROUP_BY = null
            // A null ORDER BY sends sorting to songSort.sortSongs after the query, which is why
            // the limit is held back in that case.
            val SQL_ORDER_BY = SongRepository.getSortOrder(songSort, isFreshCopy)

            // Filter songs which are not trashed
            SQL_SELECTION = DatabaseUtils.concatenateWhere(
                SQL_SELECTION,
                "songs.is_trashed = 0"
            )

            // When this flag is false no source filter is added, so only trashed songs are left
            // out.
            if(isSongDownloadVisibleOnly) {
                // A missing preferences store counts as downloaded-only off.
                val isDownloadedOnly = SettingsStore.preferences?.getBoolean("is_downloaded_only", false) ?: false
                if(isDownloadedOnly) {
                    // Downloaded-only mode removes every unavailable source completely. For
                    // available sources that do not play offline, only downloaded songs are kept.
                    for(source in SourceUtil.sources) {
                        if (!source.isAvailable(context)) {
                            // concatenateWhere joins clauses with AND, so each unavailable source
                            // adds one more exclusion.
                            SQL_SELECTION = DatabaseUtils.concatenateWhere(
                                SQL_SELECTION,
                                "p_songs.song_type" +
                                        " != '" + source.id + "'"
                            )
                        }
                        // Songs of these sources are only kept when downloaded
                        else {
                            // Offline-capable sources get no filter, so all of their songs
                            // stay in the list.
                            if (!source.isOfflineCapable()) {
                                // For a source S the clause reads (p_songs.song_type != 'S' OR
                                // songs.is_downloaded = 1), keeping every other source's rows and
                                // only the downloaded rows of S.
                                SQL_SELECTION = DatabaseUtils.concatenateWhere(
                                    SQL_SELECTION, "(" + ("p_songs.song_type" +
                                            " != '" + source.id + "'") + " OR " +
                                            ("songs.is_downloaded"
                                                    + " = 1") + ")"
                                )
                            }
                        }
                    }
                }
                else {
                    // Without downloaded-only mode, only the songs of unavailable sources are
                    // removed.
                    for(source in SourceUtil.sources) {
                        if (!source.isAvailable(context)) {
                            // The arguments are swapped compared with the branch above, but AND
                            // makes their order irrelevant to the rows matched.
                            SQL_SELECTION = DatabaseUtils.concatenateWhere(
                                "p_songs.song_type" +
                                        " != '" + source.id + "'", SQL_SELECTION
                            )
                        }
                    }
                }
            }

            // If a limit is set and there is no SQL ordering, the limit is applied after the
            // in-memory sort below.
            val cursor = queryDatabase(
                AppDatabase.SqlHelpers.instance.readableDatabase,
                TABLE_NAME,
                COLUMN_NAMES,
                SQL_SELECTION,
                SQL_SELECTION_ARGS,
                SQL_GROUP_BY,
                SQL_ORDER_BY,
                if (SQL_ORDER_BY == null) null else limit
            )
            cursor?.use {
                while (cursor.moveToNext()) {
                    // song_order comes from the joined playlist_songs row and is handed to the
                    // factory together with the cursor.
                    songs += Song.CursorFactory.fromCursor(
                        cursor, cursor.getIntOrDefault(
                            "song_order"
                        )
                    )
                }
            }

            if(SQL_ORDER_BY == null) {
                songSort.sortSongs(songs)
                // Returns a new list when the limit parses, or the sorted songs list itself when
                // it does not.
                return applyLimit(songs, limit)
            }
            songs
        }
    }
}

/**
 * Applies an SQL-style limit of count or offset,count to an in-memory list. Example: "2, 3" on ten
 * songs gives offset 2 and count 3, keeping positions 2 to 4; "5" keeps the first five. A negative
 * offset becomes 0, and a negative count keeps everything after the offset.
 */
internal fun applyLimit(songs: ArrayList<Song>, limit: String?): ArrayList<Song> {
    // A null limit or any part that is not an integer returns songs unchanged; the return inside
    // map leaves applyLimit itself, since map is inline.
    val parts = limit?.split(",")?.map { it.trim().toIntOrNull() ?: return songs } ?: return songs
    val offset = (if (parts.size > 1) parts[0] else 0).coerceAtLeast(0)
    val count = parts.last()
    val rest = songs.drop(offset)
    return ArrayList(if (count < 0) rest else rest.take(count))
}
