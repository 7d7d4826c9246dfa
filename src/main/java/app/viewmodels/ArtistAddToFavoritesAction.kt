/*
 * Adds the artist to favourites in the repository and sets its in-memory flag. It then broadcasts
 * a favourites-list refresh and reports success through result.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.sendLocalAction
import app.model.Artist
import app.repository.SongRepository

suspend fun ArtistViewModel.artistAddToFavoritesAction(artist: Artist, result: MutableLiveData<Boolean>) {
    val context = getApplication<Application>()

    SongRepository.addToFavorites(context = context, itemLoader = artist)

    artist.isFavorite = true

    sendLocalAction(context, "com.garrilin.broadcast.refresh_favorites_list")

    result.value = true
}
