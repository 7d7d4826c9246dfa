package app.repository

import android.app.Application
import app.model.ItemLoader

class RemoveFromFavoritesTask(
    private val favorites: ItemLoader,
    private val application: Application
) {
    suspend fun run() {
        val songList = favorites.create(application, null, false)
        // Writes order 0 for every loaded song; an empty list changes nothing.
        for (song in songList) {
            SongRepository.updateSongOrder(song.fileId, song.sourceId, 0)
        }
    }
}
