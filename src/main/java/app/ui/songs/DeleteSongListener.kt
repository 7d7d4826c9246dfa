package app.ui.songs

import android.content.DialogInterface
import app.model.Song

/**
 * Confirm button of the "delete from device" dialog of a song's menu: deletes the song's file and
 * its row.
 */
class DeleteSongListener(
    private val fragment: BaseSongsFragment,
    private val song: Song
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        BaseFragment.showLoadingFor(fragment)
        val handler = DeleteResultHandler(fragment, song)
        fragment.viewModel.deleteSong(song).observe(fragment.viewLifecycleOwner) { handler.invoke(it) }
    }
}
