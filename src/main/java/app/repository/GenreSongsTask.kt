/*
 * Loads the songs of one genre, sorted by the saved genre sort setting.
 */
package app.repository

import android.content.Context
import app.model.Genre
import app.model.Song
import music.sort.SongSort

class GenreSongsTask(
    private val genre: Genre,
    private val ascending: Boolean,
    private val context: Context,
    private val limit: String?
) {
    suspend fun run(): ArrayList<Song> {
        val songSort = SongSort(
            "GENRE_SONGS_SORT_ORDER",
            "GENRE_SONGS_SORT_ASCENDING",
            12
        )
        val selectionArgs = arrayOf(genre.id)
        val sortOrder = SongRepository.getSortOrder(songSort, ascending)
        val songList = SongRepository.getTracks(
            context,
            "genre = ?",
            selectionArgs,
            if (sortOrder == null) null else limit,
            sortOrder
        )
        // With no SQL sort order, the limit is held back from the query and applied after the
        // in-memory sort, so it cuts the sorted list rather than an unsorted one.
        if (sortOrder == null) {
            songSort.sortSongs(songList)
            return applyLimit(songList, limit)
        }

        return songList
    }
}
