package app.playlist.ui

import androidx.lifecycle.Observer
import app.menu.dispatch.showToastRes
import com.garrilin.R

/**
 * Result of saving a picked image as a playlist's cover photo: reloads the playlists so the new
 * cover shows, or tells the user that it failed. The pick is cleared either way.
 */
class SaveThumbnailCallback(private val fragment: PlaylistFragment) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        fragment.selectedPlaylist = null
        fragment.pendingImageUri = null
        if (value == true) {
            fragment.onRelease()
        } else {
            fragment.context?.showToastRes(R.string.something_went_wrong)
        }
    }
}
