package app.dialogs

import app.R
import app.config.getBaseActivity
import app.menu.dispatch.showToast
import app.model.Playlist
import app.repository.AddToPlaylistTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddToPlaylistCoroutine(
    private val fragment: SelectPlaylistDialog,
    private val playlist: Playlist,
) {
    suspend fun execute() {
        // Stops before showing the loading dialog if the fragment is detached, because
        // requireContext would throw.
        if (!fragment.isAdded) return
        fragment.getBaseActivity()?.showLoadingDialog()
        val context = fragment.requireContext().applicationContext
        val list = fragment.getSongs(context)
        val playlistId = playlist.playlistId
        withContext(Dispatchers.IO, AddToPlaylistTask(list, playlistId))
        // The context can be lost while the IO work runs. The toast is then skipped, but the
        // loading dialog is still dismissed.
        fragment.context?.let {
            val size = list.size
            val message = fragment.getString(R.string.add_songs_to_playlist, size, playlist.name)
            it.showToast(message)
        }
        fragment.getBaseActivity()?.dismissLoadingDialog()
        fragment.dismiss()
    }
}
