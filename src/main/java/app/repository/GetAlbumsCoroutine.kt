package app.repository

import android.app.Application
import app.model.Album
import music.sort.AlbumSort

class GetAlbumsCoroutine(
    private val application: Application,
    private val limit : String?
) {

    suspend operator fun invoke() : ArrayList<Album> {

        /* Prepare the sorting parameters */
        val sortOptions = AlbumSort()
        val sortOrder = AlbumRepository.buildSortClause(sortOptions)

        // No selection, so all albums are queried and only the limit caps them.
        val selection: String? = null
        val selectionArgs: Array<String>? = null

        val albums = AlbumRepository.getAlbumsInternal(
            application, selection, selectionArgs, sortOrder, limit)

        /* Perform any additional sorting that could be needed */
        if (sortOrder == null)
            sortOptions.sortAlbums(albums)

        return albums
    }

}

/**
 * All albums; limit is an SQL LIMIT value such as "0,20", or null for no limit.
 */
suspend fun getAlbums(context: Application, limit: String?): ArrayList<Album> = GetAlbumsCoroutine(context, limit)()
