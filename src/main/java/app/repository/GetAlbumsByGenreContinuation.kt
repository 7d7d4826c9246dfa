/*
 * Loads the albums whose songs match the genre id, ordered by the SQL clause from a default
 * AlbumSort, or sorted in memory if that clause is null.
 */
package app.repository

import android.app.Application
import android.provider.MediaStore
import app.model.Album
import app.model.Genre
import music.sort.AlbumSort

suspend fun getAlbumsByGenre(genre: Genre, context: Application, limit: String?): ArrayList<Album> {
    val albumSort = AlbumSort()
    val sortOrder = AlbumRepository.buildSortClause(albumSort)
    val albums = AlbumRepository.getAlbumsInternal(context, MediaStore.Audio.AudioColumns.GENRE + " = ?", arrayOf(genre.id), sortOrder, limit)
    if (sortOrder == null) {
        albumSort.sortAlbums(albums)
    }
    return albums
}
