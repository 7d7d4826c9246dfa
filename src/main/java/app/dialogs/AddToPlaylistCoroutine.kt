/*
 * Adds the songs gathered by a SelectPlaylistDialog to one playlist, doing the write on the IO
 * dispatcher, then shows a toast with the song count and closes the dialog. The companion starts
 * execute in the dialog's lifecycleScope, so the work is cancelled if that dialog is destroyed.
 */
package app.dialogs

import androidx.lifecycle.lifecycleScope
import app.R
import app.config.FragmentUtils.baseActivity
import app.menu.dispatch.showToast
import app.model.Playlist
import app.repository.AddToPlaylistTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddToPlaylistCoroutine(
    private val fragment: SelectPlaylistDialog,
    private val playlist: Playlist,
) {
    suspend fun execute() {
        // Returns before showing the loading dialog, because requireContext below throws on a
        // detached fragment.
        if (!fragment.isAdded) return
        fragment.baseActivity?.showLoadingDialog()
        val context = fragment.requireContext().applicationContext
        val list = fragment.getSongs(context)
        val playlistId = playlist.id
        // Only the write leaves the main thread; the toast and dismissals after it run back on
        // lifecycleScope's main dispatcher.
        withContext(Dispatchers.IO) { AddToPlaylistTask(list, playlistId).run() }
        // The context is null if the fragment detached during the write, and the toast is then
        // skipped.
        fragment.context?.let {
            val size = list.size
            val message = fragment.getString(R.string.add_songs_to_playlist, size, playlist.name)
            it.showToast(message)
        }
        fragment.baseActivity?.dismissLoadingDialog()
        fragment.dismiss()
    }

    companion object {
        /**
         * Runs the addition in the dialog's lifecycle scope, for the Java row listener.
         */
        @JvmStatic
        fun launch(fragment: SelectPlaylistDialog, playlist: Playlist): Job =
            fragment.lifecycleScope.launch { AddToPlaylistCoroutine(fragment, playlist).execute() }
    }
}
