/*
 * Launches the offline removal workers for albums, artists and genres inside the given view
 * model's viewModelScope, so each job is cancelled when that view model is cleared. Each function
 * returns the Job so Java callers can keep or cancel it. The caller's MutableLiveData is passed
 * through to the worker unchanged.
 */
package app.adapter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.model.Album
import app.model.Artist
import app.model.Genre
import app.viewmodels.AlbumListViewModel
import app.viewmodels.AlbumRemoveOfflineCoroutine
import app.viewmodels.ArtistViewModel
import app.viewmodels.GenreRemoveOfflineCoroutine
import app.viewmodels.GenreViewModel
import app.viewmodels.artistRemoveOffline
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Starts the offline removal workers in their view model's scope, for the Java dialog listeners.
 */
object OfflineRemoval {

    /**
     * The album worker is built and then called as a function object inside the launched
     * coroutine, so nothing runs until the launch is dispatched.
     */
    @JvmStatic
    fun removeAlbum(viewModel: AlbumListViewModel, album: Album, result: MutableLiveData<Boolean>): Job =
        viewModel.viewModelScope.launch { AlbumRemoveOfflineCoroutine(viewModel, album, result)() }

    @JvmStatic
    fun removeArtist(viewModel: ArtistViewModel, artist: Artist, result: MutableLiveData<Boolean>): Job =
        viewModel.viewModelScope.launch { artistRemoveOffline(viewModel, artist, result) }

    /**
     * The genre worker is started through its run method, unlike the album worker's invoke call
     * and the artist worker's plain function.
     */
    @JvmStatic
    fun removeGenre(viewModel: GenreViewModel, genre: Genre, result: MutableLiveData<Boolean>): Job =
        viewModel.viewModelScope.launch { GenreRemoveOfflineCoroutine(viewModel, genre, result).run() }
}
