package app.repository

import android.content.Context
import app.model.Album
import app.model.Song
import music.sort.SongSort

class GetAlbumSongsCoroutine(
    private val album : Album,
    private val ascending: Boolean,
    private val context : Context,
    private val limit : String?,
) {

    suspend operator fun invoke(): ArrayList<Song> {

        /* Sort setting for the songs of an album */
        val sortSetting = SongSort("ALBUM_SONGS_SORT_ORDER", "ALBUM_SONGS_SORT_ASCENDING", 8)

        // Songs are matched by the album's id in the album column.
        val selection = "album = ?"
        val selectionArgs = arrayOf(album.albumId)

        /* Get the sort order for the query */
        val sortOrder = SongRepository.getSortOrder(sortSetting, ascending)

        /* Fetch the results from the query */
        val results = SongRepository.getTracks(context, selection, selectionArgs, if (sortOrder == null) null else limit, sortOrder)

        /* Only fetch and sort the songs manually if no sort order is available */
        if (sortOrder == null)
            return applyLimit(sortSetting.sortSongs(results), limit)

        return results
    }
}
