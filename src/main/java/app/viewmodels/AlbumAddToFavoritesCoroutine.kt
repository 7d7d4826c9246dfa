package app.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendLocalAction
import app.model.Album
import app.repository.SongRepository

suspend fun albumAddToFavoritesCoroutine(
    viewModel: AlbumListViewModel,
    album: Album,
    result: MutableLiveData<Boolean>
) {

    val context = viewModel.getApplication<Application>()
    SongRepository.addToFavorites(context = context, itemLoader = album)

    // Set only after addToFavorites returns; if it throws, the album keeps its old flag and no result
    // is posted.
    album.isFavorite = true

    val application = viewModel.getApplication<Application>()
    application.sendLocalAction("com.garrilin.broadcast.refresh_favorites_list")

    result.value = true
}
