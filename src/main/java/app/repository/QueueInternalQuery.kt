/*
 * Builds the play queue by joining queue ids to song rows, leaving out trashed songs and the songs
 * of sources that are unavailable right now. Source availability is checked against the context on
 * each call.
 */
package app.repository

import android.content.Context
import android.database.DatabaseUtils
import app.db.AppDatabase
import app.menu.dispatch.queryDatabase
import app.model.Song
import source.util.SourceUtil

internal class QueueInternalQuery(private val context: Context) {
    fun execute(): ArrayList<Song> {
        val songsQueue = ArrayList<Song>()
        val projection = arrayOf(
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
                "songs.is_downloaded"
        )

        // Stays null when every source is available, which leaves only the trash filter.
        var selection: String? =  null
        // Leave out the songs of every unavailable source
        SourceUtil.sources.filter { !it.isAvailable(context) }.forEach { source ->
            selection = DatabaseUtils.concatenateWhere(selection, "songs.source_id != " +
                    DatabaseUtils.sqlEscapeString(source.id))
        }
        // concatenateWhere joins clauses as "(a) AND (b)", so one unavailable source gives
        // "(songs.is_trashed = 0) AND (songs.source_id != 'x')".
        selection = DatabaseUtils.concatenateWhere("songs.is_trashed = 0", selection)

        // The inner join drops queue ids with no matching song, a null cursor leaves the list
        // empty, and use closes the cursor even on error.
        queryDatabase(AppDatabase.SqlHelpers.instance.writableDatabase,
                "my_songs songs INNER JOIN songs_queue queue ON songs.id = " +
                        "queue.id", projection, selection, null,
                null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                songsQueue.add(Song.CursorFactory.fromCursor(cursor, 0))
            }
        }
        return songsQueue
    }
}
