/*
 * Fetches songs marked as favorites, ordered by the favorites sort setting in the given direction.
 */
package app.repository

import android.content.Context
import app.model.Song
import music.sort.SongSort

class GetFavoriteSongsCoroutine(
private val context : Context,
private val limit : String?,
private val ascending: Boolean
)  {

    suspend operator fun invoke(): ArrayList<Song> {
        val sortSetting = SongSort("FAVORITE_SONGS_SORT_ORDER", "FAVORITE_SONGS_SORT_ASCENDING", 12)
        val sortOrder = SongRepository.getSortOrder(sortSetting, ascending)
        val selection = "is_favorite = 1"
        // The limit goes to the query only when SQL can sort. Otherwise every favorite is fetched,
        // so the limit cuts the list after the in-memory sort rather than cutting an unsorted
        // query result.
        val results = SongRepository.getTracks(context, selection, null, if (sortOrder == null) null else limit, sortOrder)

        /* Only fetch and sort the songs manually if no sort order is available */
        if (sortOrder == null)
            return applyLimit(sortSetting.sortSongs(results), limit)

        return results
    }

}
