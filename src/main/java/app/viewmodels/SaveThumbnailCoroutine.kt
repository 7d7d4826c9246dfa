/*
 * Writes the given image as the playlist's art file on the IO dispatcher and reports whether
 * saving succeeded.
 */
package app.viewmodels

import android.app.Application
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import app.menu.dispatch.getApplication
import app.model.Playlist
import app.util.AppUtil
import app.util.saveImageAsJpeg
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveThumbnailCoroutine(
    viewModel: PlaylistViewModel,
    data: Uri?,
    playlist: Playlist,
    result: MutableLiveData<Boolean>
) {
    val context = viewModel.getApplication<Application>()

    val name = playlist.name
    // The same name-based lookup that removeThumbnailCoroutine uses to find the file it deletes.
    val file = AppUtil.getPlaylistArtFile(name)

    val saved = withContext(Dispatchers.IO) {
        // A null Uri skips the write entirely and reports false.
        data?.let { saveImageAsJpeg(file, context, it) } ?: false
    }

    result.value = saved
}
