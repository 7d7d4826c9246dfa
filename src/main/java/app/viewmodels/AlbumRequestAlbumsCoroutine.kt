/*
 * Runs the album view model's fetchAlbums for an optional artist and genre, with true as its last
 * argument.
 */
package app.viewmodels

import app.model.Artist
import app.model.Genre

class AlbumRequestAlbumsCoroutine(
    private val viewModel: AlbumListViewModel,
    private val artist: Artist?,
    private val genre: Genre?
) {
    suspend operator fun invoke() {
        viewModel.fetchAlbums(artist, genre, true)
    }
}
