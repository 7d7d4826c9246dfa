/*
 * Passes the application context and playlist to AppUtil.downloadFrom and sets the result to true
 * once that call returns without throwing.
 */
package app.viewmodels

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.model.Playlist
import app.util.AppUtil

suspend fun saveOfflineCoroutine(
    viewModel: PlaylistViewModel,
    playlist: Playlist,
    result: MutableLiveData<Boolean>
) {
    val context = viewModel.getApplication<Application>()
    AppUtil.downloadFrom(context, playlist)

    result.value = true
}
