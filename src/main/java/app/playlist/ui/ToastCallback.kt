/*
 * Whatever the result, reloads the fragment's playlists and, if a context remains, shows a
 * playlist-created toast with its name.
 */
package app.playlist.ui

import app.menu.dispatch.showToast
import app.model.Playlist
import com.garrilin.R

class ToastCallback(
    private val fragment: PlaylistFragment,
    private val playlist: Playlist
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        fragment.onRelease()
        fragment.context?.showToast(fragment.getString(R.string.playlist_created, playlist.name))
    }
}
