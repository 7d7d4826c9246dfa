package app.viewmodels

import app.model.Artist
import app.model.Genre

class AlbumLoadMoreCoroutine(
    private val viewModel: AlbumListViewModel,
    private val request: Artist?,
    private val loader: Genre?
) {
    suspend operator fun invoke() {
        // The third argument is false here, while AlbumRequestAlbumsCoroutine passes true.
        viewModel.fetchAlbums(request, loader, false)
    }
}
