/*
 * Deletes a playlist's art file if present and reports true; a missing file also reports true, and
 * any exception reports false.
 */
package app.viewmodels

import androidx.lifecycle.MutableLiveData
import app.model.Playlist
import app.util.AppUtil

suspend fun removeThumbnailCoroutine(
    playlist: Playlist,
    result: MutableLiveData<Boolean>
) {
    val success = try {
        val name = playlist.name
        val file = AppUtil.getPlaylistArtFile(name)
        if (file.exists()) file.delete()
        true
    } catch (e: Exception) {
        false
    }

    result.value = success
}
