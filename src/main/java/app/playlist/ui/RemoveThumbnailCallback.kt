package app.playlist.ui

import app.menu.dispatch.showToastRes
import com.garrilin.R

/**
 * Result of removing a playlist's cover photo: reloads the playlists so the cover goes, or tells
 * the user that it failed.
 */
class RemoveThumbnailCallback(private val fragment: PlaylistFragment) : (Boolean) -> Unit {
    override fun invoke(removed: Boolean) {
        if (removed) {
            fragment.onRelease()
        } else {
            fragment.context?.showToastRes(R.string.something_went_wrong)
        }
    }
}
