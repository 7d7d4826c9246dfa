/*
 * Asks the songs view model to fetch from a loader, and does nothing when the loader is null.
 */
package app.viewmodels

import app.model.ItemLoader

internal class RequestSongsJob(
    private val songs: ItemLoader?,
    private val viewModel: SongsViewModel
) {
    suspend fun run() {
        if (songs != null) {
            viewModel.fetchAsync(songs, true)
        }
    }
}
