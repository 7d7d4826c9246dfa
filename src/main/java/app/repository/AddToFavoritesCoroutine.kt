/*
 * Marks each song the loader yields as a favorite.
 */
package app.repository

import android.content.Context
import app.model.ItemLoader

class AddToFavoritesCoroutine(
    private val repository : ItemLoader,
    private val context : Context
) {

    suspend operator fun invoke() {
        val songs = repository.create(context, null, false)

        for (song in songs) {
            // Writing 1 makes the song match the is_favorite = 1 filter used by
            // GetFavoriteSongsCoroutine.
            SongRepository.setFavorite(song.fileId, song.sourceId, 1)
        }
    }
}
