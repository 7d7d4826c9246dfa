package app.repository

import app.menu.dispatch.queryDatabase
import app.model.Song

/**
 * Reads songs from my_songs with the caller's filter, grouping, order and limit. Returns
 * an empty list when nothing matches or no cursor comes back.
 */
internal class SongsInternalQuery(
    private val selection: String?,
    private val selectionArgs: Array<out String?>?,
    private val groupBy: String?,
    private val orderBy: String?,
    private val limit: String?
) {
    suspend operator fun invoke(
    ): ArrayList<Song> {
        val list = ArrayList<Song>()
        val excludeColumns = arrayOf(
            "id",
            "file_id",
            "source_id",
            "file_name",
            "title",
            "artist",
            "album_artist",
            "album",
            "track_number",
            "duration",
            "year",
            "created_date",
            "last_modified_date",
            "file_size",
            "is_blacklisted",
            "is_owner",
            "is_favorite",
            "is_downloaded",
            // Non-zero when any row of the group comes from the local source
            "MAX(source_id = 'local')",
        )
        // Without a caller grouping, rows are grouped by id, so the MAX column still aggregates
        // per song.
        @Suppress("UNCHECKED_CAST")
        queryDatabase(
            DatabaseRepository.readableDatabase(),
            "my_songs",
            excludeColumns,
            selection,
            selectionArgs as Array<String>?,
            groupBy ?: "id",
            orderBy,
            limit
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                list.add(Song.CursorFactory.fromCursor(cursor, 0))
            }
        }
        return list
    }
}
