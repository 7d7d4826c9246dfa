package app.viewmodels

import app.model.Artist
import app.model.Genre

class AlbumRequestAlbumsCoroutine(
    private val viewModel: AlbumListViewModel,
    private val request: Artist?,
    private val loader: Genre?
) {
    suspend operator fun invoke() {
        // Same call as AlbumLoadMoreCoroutine, except the third argument is true.
        viewModel.fetchAlbums(request, loader, true)
    }
}
