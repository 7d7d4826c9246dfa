/*
 * Asks the view model to append the next page of artists.
 */
package app.viewmodels

suspend fun artistLoadMore(viewModel: ArtistViewModel) {
    viewModel.loadArtists(reset = false)
}
