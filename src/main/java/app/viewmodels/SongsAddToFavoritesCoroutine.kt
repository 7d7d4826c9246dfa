package app.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendLocalAction
import app.model.Song
import app.repository.SongRepository

suspend fun songsAddToFavoritesCoroutine(
    viewModel: SongsViewModel,
    song: Song,
    result: MutableLiveData<Boolean>
) {

    // The batch variant passes the same 1 to SongFavoriteBatchUpdater; keep the two in step.
    val isFavorite = 1

    SongRepository.setFavorite(
        fileId = song.fileId, sourceId = song.sourceId, isFavorite = isFavorite
    )

    val context = viewModel.getApplication<Application>()
    // Sent only after the flag is stored, so the favorites list reloads with this song.
    context.sendLocalAction("com.garrilin.broadcast.refresh_favorites_list")

    result.value = true
}
