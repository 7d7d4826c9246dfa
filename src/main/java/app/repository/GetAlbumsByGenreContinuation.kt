package app.repository

import android.app.Application
import android.provider.MediaStore
import app.model.Album
import app.model.Genre
import music.sort.AlbumSort

suspend fun getAlbums(genre: Genre, application: Application, filter: String?): ArrayList<Album> {
    val albumSort = AlbumSort()
    val sortOrder = AlbumRepository.buildSortClause(albumSort)
    // genre.id binds to the ? placeholder on the genre column.
    val albums = AlbumRepository.getAlbumsInternal(application, MediaStore.Audio.AudioColumns.GENRE + " = ?", arrayOf(genre.id), sortOrder, filter)
    if (sortOrder == null) {
        albumSort.sortAlbums(albums)
    }
    return albums
}
