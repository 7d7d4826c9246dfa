package app.repository

import android.content.Context
import app.model.Song
import music.sort.SongSort

class GetAllSongsCoroutine(
    private val sortSetting: SongSort,
    private val ascending: Boolean,
    private val parentId: String?,
    private val context : Context,
    private val limit : String?
) {

    suspend operator fun invoke(): ArrayList<Song> {
        /* Get the sort order for the query */
        val sortOrder = SongRepository.getSortOrder(sortSetting, ascending)

        /* Fetch the results from the query */
        var selection : String? = null
        var selectionArgs : Array<String>? = null
        // Without a parent id the selection stays null and every track is fetched.
        parentId?.let {
            selection = "parent_id = ?"
            selectionArgs = arrayOf(it)
        }

        val results = SongRepository.getTracks(context, selection, selectionArgs, if (sortOrder == null) null else limit, sortOrder)

        /* Only fetch and sort the songs manually if no sort order is available */
        if (sortOrder == null)
            return applyLimit(sortSetting.sortSongs(results), limit)

        return results
    }
}
