/*
 * Reloads the genre list from the first row by calling fetchAsync with reset.
 */
package app.viewmodels

internal class GenreRequestGenreListCoroutine(private val viewModel: GenreViewModel) {
    suspend fun run() {
        viewModel.fetchAsync(true)
    }
}
