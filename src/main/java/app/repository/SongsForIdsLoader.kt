/*
 * Loads songs by id and, on request, puts them in the order the ids were given, because SQL does
 * not promise any order for an IN query.
 */
package app.repository

import app.model.Song
import app.util.Logger2
import music.sort.RankComparator

class SongsForIdsLoader(
    private val songIds: Collection<Long>,
    private val orderSongsByIds: Boolean
) {
    suspend fun load(): ArrayList<Song> {

        val songs = SongRepository.querySongs("id IN ${DatabaseRepository.buildInClause(songIds)}", null, null, null, null)

        if (orderSongsByIds) {
            if (songs.isEmpty()) {
                Logger2.debug("SongSortOrder", "songs array is empty")
                return songs
            }

            // Reordering is skipped when the counts differ, for example when an id has no row or
            // appears twice, and the query's order is kept.
            if (songIds.size != songs.size) {
                Logger2.debug("SongSortOrder", "songIds.size = ${songIds.size}, songs.size = ${songs.size}")
                return songs
            }

            // put songs in the order of ids
            try {
                // Maps each id to its position: ids 7, 3, 9 give 7→0, 3→1 and 9→2, and this map is
                // handed to RankComparator.
                val indexByKey = songIds.withIndex().associateTo(LinkedHashMap<Long, Int?>()) { it.value to it.index }

                if (songs.size > 1) {
                    songs.sortWith(RankComparator(indexByKey))
                }
            } catch (e: Exception) {
                // If sorting throws, the error is logged and the songs are still returned.
                Logger2.logError("SongSortOrder", e)
            }
        }

        return songs
    }
}
