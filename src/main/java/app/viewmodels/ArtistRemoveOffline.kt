package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.sendRefreshSongList
import app.model.Artist
import app.repository.SongRepository

suspend fun artistRemoveOffline(
    viewModel: ArtistViewModel,
    artist: Artist,
    result: MutableLiveData<Boolean>,
) {
    SongRepository.cleanLibrary(viewModel.getApplication<android.app.Application>(), artist)
    // The flag is cleared only after cleanLibrary returns, and then the song list refresh is sent.
    artist.isDownloaded = false

    viewModel.getApplication<android.app.Application>().sendRefreshSongList()
    result.postValue(true)
}
