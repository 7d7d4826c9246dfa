/*
 * Loads one artist's albums by filtering on artist or album_artist, chosen by the
 * display_artist_type preference, with the artist's artistId as the bound value. Ordering comes
 * from a default AlbumSort through buildSortClause, and sortAlbums runs in memory only if that
 * clause is null.
 */
package app.repository

import android.app.Application
import app.model.Album
import app.model.Artist
import app.util.SettingsStore
import music.sort.AlbumSort

suspend fun getAlbumsByArtist(artist: Artist, context: Application, limit: String?): ArrayList<Album> {
    val albumSort = AlbumSort()

    val displayArtistType = SettingsStore.preferences?.getString("display_artist_type", "0") ?: "0"

    val column: String
    if ((displayArtistType.toIntOrNull() ?: 0) == 0) {
        column = "artist"
    }
    else {
        column = "album_artist"
    }
    val selection = column + " = ?"
    val sortOrder = AlbumRepository.buildSortClause(albumSort)
    val albums = AlbumRepository.getAlbumsInternal(context, selection, arrayOf(artist.artistId), sortOrder, limit)
    if (sortOrder == null) {
        albumSort.sortAlbums(albums)
    }
    return albums
}
