package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.menu.dispatch.sendRefreshSongList
import app.model.Artist
import app.repository.SongRepository

suspend fun artistRemoveOffline(
    viewModel: ArtistViewModel,
    artist: Artist,
    result: MutableLiveData<Boolean>,
) {
    SongRepository.removeOfflineCopies(getApplication(viewModel), artist)
    // The flag is cleared only after removeOfflineCopies returns, and then the song list refresh is sent.
    artist.isDownloaded = false

    getApplication(viewModel).sendRefreshSongList()
    result.postValue(true)
}
