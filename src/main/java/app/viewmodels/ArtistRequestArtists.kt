/*
 * Reloads the artist list from the start with a reset load.
 */
package app.viewmodels

suspend fun artistRequestArtists(viewModel: ArtistViewModel) {
    viewModel.loadArtists(reset = true)
}
