/*
 * Once the dialog is confirmed, asks the fragment's view model to remove the songs from the
 * fragment's current playlist. It observes the returned result with a RemoveFromPlaylistCallback,
 * tied to the fragment's view lifecycle.
 */
package app.ui.songs

import android.content.DialogInterface
import androidx.lifecycle.Observer
import app.model.Song

/**
 * Removes the given songs from the fragment's playlist once the dialog
 * is confirmed.
 */
class DeleteConfirmListener constructor(
    private val fragment: BaseSongsFragment,
    private val songs: ArrayList<Song>
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Requires fragment.playlist to be set; the playlist is identified by its playlistId.
        fragment.viewModel.removeSongsFromPlaylist(
            songs,
            fragment.playlist!!.playlistId
        ).observe(
            fragment.viewLifecycleOwner, Observer(
                RemoveFromPlaylistCallback(
                    fragment
                )
            )
        )
    }
}
