/*
 * Queries songs flagged as blacklisted and not trashed, leaving out those from sources that are
 * currently unavailable, ordered by the song sort setting in the given direction. When the setting
 * gives no SQL sort order, the list is sorted afterwards in memory.
 */
package app.repository

import android.content.Context
import android.database.DatabaseUtils
import app.model.Song
import music.sort.SongSort
import source.util.SourceUtil

class GetBlacklistedSongsCoroutine(
    private val context : Context,
    private val limit : String?,
    private val ascending: Boolean
) {

    suspend operator fun invoke(): ArrayList<Song> {
        val sortSetting =  SongSort("SONGS_SORT_ORDER", "SONGS_SORT_ASCENDING", 12)
        val sortOrder = SongRepository.getSortOrder(sortSetting, ascending)

        var selection: String = "is_blacklisted = 1"

        // Songs of unavailable sources are excluded, so only blacklisted songs from available
        // sources remain.
        for (source in SourceUtil.sources) {
            if (source.isAvailable(context))
                continue

            selection = DatabaseUtils.concatenateWhere(selection, "source_id != '${source.id}'")
        }

        // concatenateWhere puts each part in parentheses and joins them with AND, so one
        // unavailable source gives (is_trashed = 0) AND ((is_blacklisted = 1) AND (source_id !=
        // '<id>')).
        selection = DatabaseUtils.concatenateWhere("is_trashed = 0", selection)

        /* Use the parameters to perform a query */
        val results = SongRepository.querySongs(selection, null, limit, sortOrder, null)
        if (sortOrder == null)
            sortSetting.sortSongs(results)
        return results
    }

}
