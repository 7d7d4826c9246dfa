package app.repository

import android.content.Context
import app.db.AppDatabase
import app.model.Playlist
import app.util.Logger2
import app.util.SettingsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import music.sort.AscendingTextComparator
import music.sort.DescendingTextComparator
import music.sort.NameKeyExtractor
import music.sort.PlaylistSort

/**
 * Gets all playlists
 *
 * @param excludedIds   ids to exclude from query
 * @param loadDetails   passed on when building each playlist from the cursor
 * @param includeRecent include the last played and most played playlists
 * @param context       context
 * @return List
 */
internal class GetAllPlaylistLambda(
    private val excludedIds: Array<String>?,
    private val loadDetails: Boolean,
    private val includeRecent: Boolean,
    private val context: Context
) {
    suspend operator fun invoke(): ArrayList<Playlist> {
        val sort = PlaylistSort()

        // Default WHERE clause
        val where = if (!excludedIds.isNullOrEmpty()) {
            "id NOT IN ${AppDatabase.SqlHelpers.toSqlList(excludedIds.asList())}"
        } else null

        // Determine sort order (sort type 10 sorts by name)
        var orderBy = if (sort.sortType == 10) "name COLLATE NOCASE"
        else null

        // DESC only affects the database ordering; the in-code path picks its comparator direction
        // instead.
        if (orderBy != null && sort.isDescending) {
            orderBy += " DESC"
        }

        // Load details
        val list = withContext(Dispatchers.IO) {
            GetAllPlaylistInternalLambda(where, orderBy, loadDetails)()
        }

        // If we are not doing database sorting, do it via code
        if (orderBy == null) {
            // Sort types other than 10 get no ORDER BY, so the list is sorted in memory after the
            // query.
            val keyExtractor = NameKeyExtractor(sort)
            val comparator: Comparator<Playlist> =
                if (sort.isAscending) AscendingTextComparator(keyExtractor)
                else DescendingTextComparator(keyExtractor)
            // A comparator failure is logged, not thrown, and the list is still returned, possibly
            // unsorted.
            try {
                list.sortWith(comparator)
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        }

        // Excluded ids and sorting never affect the entries added below.
        if (!includeRecent) return list

        // Add the last played playlist
        if (SettingsStore.preferences?.getBoolean("display_last_played_playlist", true) != false) {
            val recentSongs = Playlist.createRecentSongs(context)
            list.add(0, recentSongs)
        }

        // Add the most played playlist
        if (SettingsStore.preferences?.getBoolean("display_most_played_playlist", true) != false) {
            val topSongs = Playlist.createTopSongs(context)
            // Both are inserted at index 0, so most played ends up first and last played second,
            // ahead of stored playlists.
            list.add(0, topSongs)
        }

        return list
    }
}
