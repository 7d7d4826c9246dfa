/*
 * Loads songs for one folder or, with no parentId, for rows whose parent_id fits fixed patterns or
 * is empty. A SongSort built with the folder sort keys supplies the SQL sort order. When it gives
 * none, songs are fetched without a limit, sorted in memory and then cut with applyLimit.
 */
package app.repository

import android.content.Context
import android.database.DatabaseUtils
import app.model.Song
import music.sort.SongSort

class FolderSongsQuery(
    private val ascending: Boolean,
    private val parentId: String?,
    private val sourceId: String?,
    private val context: Context,
    private val limit: String?
) {
    suspend operator fun invoke(
    ): ArrayList<Song> {
        val selection: String?
        val selectionArgs: Array<String>?
        val sortOrder: String?
        val songSort = SongSort(
            "FOLDER_SONGS_SORT_ORDER",
            "FOLDER_SONGS_SORT_ASCENDING",
            12
        )
        sortOrder = SongRepository.getSortOrder(songSort, ascending)
        if (parentId == null) {
            // With no parentId, a row matches when parent_id starts with 0A and ends with the
            // fixed suffix, or is the empty string; no source filter applies.
            val activeSources = "((parent_id LIKE ? AND parent_id LIKE ?) OR parent_id = ?)"
            selection = DatabaseUtils.concatenateWhere(null, activeSources)
            selectionArgs = arrayOf(
                "0A%",
                "%Uk9PVA",
                ""
            )
        } else {
            // Without a sourceId, folders with the same parent_id from every source are included.
            if (sourceId != null) {
                selection = DatabaseUtils.concatenateWhere(null, "(parent_id = ? AND source_id = ?)")
                selectionArgs = arrayOf(parentId, sourceId)
            } else {
                selection = DatabaseUtils.concatenateWhere(null, "parent_id = ?")
                selectionArgs = arrayOf(parentId)
            }
        }
        // The limit is passed to SQL only with an SQL sort order, since limiting before the
        // in-memory sort would keep the wrong rows.
        val songs = SongRepository.getTracks(
            context, selection, selectionArgs,
            if (sortOrder == null) null else limit, sortOrder
        )
        // Without an SQL sort order the list is sorted in memory
        if (sortOrder == null) {
            songSort.sortSongs(songs)
            return applyLimit(songs, limit)
        }
        return songs
    }
}
