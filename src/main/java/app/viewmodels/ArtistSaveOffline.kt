/*
 * Passes the artist to AppUtil.downloadFrom with the application context, then posts true once
 * that call returns.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.model.Artist
import app.util.AppUtil

suspend fun artistSaveOffline(
    viewModel: ArtistViewModel,
    artist: Artist,
    result: MutableLiveData<Boolean>,
) {
    AppUtil.downloadFrom(getApplication(viewModel), artist)
    result.postValue(true)
}
