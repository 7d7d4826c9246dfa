package app.repository

import android.app.Application
import app.model.ItemLoader

class RemoveFromFavoritesTask(
    private val favorites: ItemLoader,
    private val application: Application
) {
    suspend fun run() {
        val songList = favorites.create(application, null, false)
        // Clears the favorite flag of every loaded song; an empty list changes nothing.
        for (song in songList) {
            SongFavoriteUpdater(0, song.fileId, song.sourceId)
        }
    }
}
