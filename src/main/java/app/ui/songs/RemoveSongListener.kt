package app.ui.songs

import android.content.DialogInterface
import app.model.Song

/**
 * Confirm button of the "remove from library" dialog of a song's menu: removes the song from the
 * listing and leaves its file alone.
 */
class RemoveSongListener(
    private val fragment: BaseSongsFragment,
    private val song: Song
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.viewModel.removeFromLibrary(song)
    }
}
