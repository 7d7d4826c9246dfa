/*
 * Blacklists one song by its file and source ids, then sends a song-list refresh and reports true.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendRefreshSongList
import app.model.Song
import app.repository.SongRepository

suspend fun songsAddToBlacklistCoroutine(
    viewModel: SongsViewModel,
    song: Song,
    result: MutableLiveData<Boolean>
) {
    // Runs on the caller's dispatcher; unlike the batch version, nothing here switches to IO.
    SongRepository.setBlacklistStatus(
        fileId = song.fileId, sourceId = song.sourceId, isBlacklisted = true
    )


    viewModel.getApplication<Application>().sendRefreshSongList()
    result.value = true
}
