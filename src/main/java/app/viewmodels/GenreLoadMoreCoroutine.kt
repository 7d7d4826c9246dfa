/*
 * Appends the next page of genres by calling fetchAsync without reset.
 */
package app.viewmodels

internal class GenreLoadMoreCoroutine(private val viewModel: GenreViewModel) {
    suspend fun run() {
        viewModel.fetchAsync(false)
    }
}
