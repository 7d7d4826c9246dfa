/*
 * Confirms deleting a playlist: the delete coroutine runs in the view model's scope and posts its
 * outcome to a fresh LiveData. An observer tied to the fragment's view lifecycle then reloads the
 * list through onRelease.
 */
package app.playlist.ui

import android.content.DialogInterface
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.model.Playlist
import app.viewmodels.playlistDeleteCoroutine
import kotlinx.coroutines.launch

/**
 * The confirm button of the delete-playlist dialog: deletes [playlist], then reloads the list.
 */
class DeletePlaylistListener(
    private val fragment: PlaylistFragment,
    private val playlist: Playlist
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // A detached fragment has no view lifecycle to observe with, so the click is ignored.
        if (!fragment.isAdded) return
        val viewModel = fragment.viewModel
        val result = MutableLiveData<Boolean>()
        viewModel.viewModelScope.launch { playlistDeleteCoroutine(playlist, result) }
        result.observe(fragment.viewLifecycleOwner, PlaylistFragment.CallbackObserver<Boolean> {
            fragment.onRelease()
        })
    }
}
