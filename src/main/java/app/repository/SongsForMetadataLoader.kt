/*
 * Picks the songs whose metadata should be fetched for a MediaRequest.Retrieve by building one
 * WHERE clause step by step, then sorts the result. concatenateWhere joins two clauses as (a) AND
 * (b) and keeps just the other when one is null or empty.
 */
package app.repository

import android.content.Context
import android.database.DatabaseUtils
import app.model.Song
import music.requests.MediaRequest
import music.sort.SongSort
import source.util.SourceUtil

class SongsForMetadataLoader(
    private val request: MediaRequest.Retrieve, private val context: Context
) {
    suspend fun load(): ArrayList<Song> {
        val songSort = SongSort("SONGS_SORT_ORDER", "SONGS_SORT_ASCENDING", 12)
        val sortOrder = SongRepository.getSortOrder(songSort, false)

        var selection: String? = null

        val songIds = request.songIds
        // Explicit ids win. Without them, only songs with metadata_status 0 are chosen, unless
        // reloadAll lifts that filter.
        if (songIds?.isNotEmpty() == true) {
            selection = DatabaseUtils.concatenateWhere(selection, "id IN ${DatabaseRepository.buildInClause(songIds)}")
        } else {
            if (!request.reloadAll) {
                selection = "metadata_status = 0"
            }
        }

        // Rows with metadata_status 2 stay out unless overwriteCustomData is set.
        if (!request.overwriteCustomData) {
            selection = DatabaseUtils.concatenateWhere(selection, "metadata_status != 2")
        }

        val sourceId = request.sourceId

        if (sourceId == null) {
            // Without a sourceId, songs from every source that is currently unavailable are
            // excluded.
            for (source in SourceUtil.sources) {
                if (!source.isAvailable(context)) {
                    // Source ids are written into the clause, not bound, so sqlEscapeString quotes
                    // them.
                    selection = DatabaseUtils.concatenateWhere("source_id != ${DatabaseUtils.sqlEscapeString(source.id)}", selection)
                }
            }
        } else {
            selection = DatabaseUtils.concatenateWhere("source_id = ${DatabaseUtils.sqlEscapeString(sourceId)}", selection)
        }

        // Trashed songs are excluded for every request.
        selection = DatabaseUtils.concatenateWhere("is_trashed = 0", selection)

        val songs = SongRepository.querySongs(selection, null, null, sortOrder, null)

        if (sortOrder == null) {
            songSort.sortSongs(songs)
        }

        return songs
    }
}
