/*
 * Carries out the bottom-sheet actions for one playlist for PlaylistFragment. Play, shuffle, play
 * next and queue go straight to MusicPlayer. Saving offline and removing the thumbnail run as
 * coroutines in the fragment's view model scope, so they keep going after the view goes away.
 * Rename and add open dialogs keyed by tag, delete asks for confirmation first, and download goes
 * to SPDownloadService. Most branches check isAdded first, because requireContext and
 * requireActivity throw when the fragment is detached.
 */
package app.playlist.ui

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.dialogs.CreatePlaylistFragment
import app.dialogs.SelectPlaylistDialog
import app.menu.BottomSheetMenuDialog
import app.menu.dispatch.isSupported
import app.model.Playlist
import app.util.AppUtil
import app.util.DialogActions
import app.viewmodels.removeThumbnailCoroutine
import app.viewmodels.saveOfflineCoroutine
import com.garrilin.R
import com.garrilin.source.downloader.SPDownloadService
import kotlinx.coroutines.launch
import player.MusicPlayer

class PlaylistMenuListener(
    private val fragment: PlaylistFragment,
    private val playlist: Playlist
) : BottomSheetMenuDialog.ItemClickListener {

    override fun onItemClick(item: MenuItem) {
        when (item.itemId) {
            R.id.menu_play -> {
                MusicPlayer.play(fragment.requireContext(), playlist, false)
            }
            R.id.menu_shuffle -> {
                MusicPlayer.play(fragment.requireContext(), playlist, true)
            }
            R.id.menu_play_next -> {
                MusicPlayer.addToQueueAfterCurrent(fragment.requireContext(), playlist)
            }
            R.id.menu_save_offline -> {
                if (fragment.isAdded) {
                    val context = fragment.requireContext()
                    // Without connectivity this branch does nothing and shows no message.
                    if (AppUtil.checkConnectivity(context)) {
                        val viewModel = fragment.viewModel
                        val callback = MutableLiveData<Boolean>()
                        viewModel.viewModelScope.launch {
                            saveOfflineCoroutine(viewModel, playlist, callback)
                        }
                    }
                }
            }
            R.id.menu_queue -> {
                if (fragment.isAdded) {
                    MusicPlayer.addToQueue(fragment.requireContext(), playlist, null)
                }
            }
            R.id.menu_rename -> {
                if (fragment.isAdded && fragment.isAdded) {
                    val fragmentManager = fragment.childFragmentManager
                    // Looking up the tag first keeps repeated taps from stacking a second rename
                    // dialog.
                    if (fragmentManager.findFragmentByTag("CreatePlaylistFragment") == null) {
                        val createPlaylistFragment = CreatePlaylistFragment()
                        val bundle = Bundle()
                        // Putting the playlist in the arguments bundle lets the dialog get it back
                        // after being recreated.
                        bundle.putParcelable("playlist", playlist)
                        createPlaylistFragment.arguments = bundle
                        createPlaylistFragment.show(
                            fragmentManager,
                            "CreatePlaylistFragment"
                        )
                    }
                }
            }
            R.id.menu_delete -> {
                if (fragment.isAdded) {
                    val builder = AlertDialog.Builder(fragment.requireActivity())
                    builder.setTitle(R.string.delete_playlist)
                        .setMessage(R.string.delete_playlist_description)
                        .setPositiveButton(R.string.ok, DeletePlaylistListener(fragment, playlist))
                        .setNegativeButton(R.string.cancel, null)
                    builder.show()
                }
            }
            R.id.menu_download -> {
                if (fragment.isAdded) {
                    val companion = SPDownloadService.Companion
                    val context = fragment.requireContext()
                    val upload = companion.enqueueIfOnline(context, playlist = playlist)
                    // The message is shown only when enqueueIfOnline reports that the playlist was
                    // queued.
                    if (upload) {
                        companion.showMessage(context, 1, "Playlist")
                    }
                }
            }

            R.id.menu_add -> {
                if (fragment.isAdded) {
                    // This uses the hosting activity's fragment manager, not the child one as
                    // rename does. A host that is not a FragmentActivity, or one that is
                    // finishing, ends onItemClick without a dialog.
                    val fragmentManager = (fragment.requireContext() as? FragmentActivity)
                        ?.takeIf { !it.isFinishing }?.supportFragmentManager ?: return
                    if (fragmentManager.findFragmentByTag("SelectPlaylistFragment") == null) {
                        val bundle = Bundle()
                        bundle.putParcelable("EXTRA_PLAYLIST", playlist)
                        val create = SelectPlaylistDialog()
                        create.arguments = bundle
                        create.show(fragmentManager, "SelectPlaylistFragment")
                    }
                }
            }
            R.id.menu_set_photo -> {
                if (fragment.isAdded) {
                    // Devices without support get the premium prompt instead of the picker.
                    if (isSupported(fragment.requireContext())) {
                        // The picker's result arrives later through the fragment's registered
                        // callback, so the target playlist must be stored on the fragment before
                        // launching.
                        fragment.selectedPlaylist = playlist
                        fragment.imagePicker.launch("image/*")
                    } else {
                        DialogActions.showPremiumPrompt(fragment.context)
                    }
                }
            }
            R.id.menu_remove -> {
                if (fragment.isAdded) {
                    val viewModel = fragment.viewModel
                    val callback = MutableLiveData<Boolean>()
                    // Runs on the main thread, where the worker posts its result with setValue.
                    // LiveData hands its latest value to an observer once it is active, so a
                    // result set before observe() still arrives. The view lifecycle owner drops
                    // the observer when the view is destroyed.
                    viewModel.viewModelScope.launch {
                        removeThumbnailCoroutine(playlist, callback)
                    }
                    val owner = fragment.viewLifecycleOwner
                    val observer = PlaylistFragment.CallbackObserver(RemoveThumbnailCallback(fragment))
                    callback.observe(owner, observer)
                }
            }
        }
    }
}
