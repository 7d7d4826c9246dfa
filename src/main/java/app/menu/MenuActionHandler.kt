/*
 * Carries out the action picked from a folder's bottom sheet menu by matching the item id.
 * Playback and queue ids go straight to MusicPlayer. When the context is a FragmentActivity, the
 * two delete ids first ask for confirmation in an AlertDialog with one checkbox. Otherwise they
 * call a view model function at once with false. The checkbox state travels through a shared
 * Ref.BooleanRef from the choice listener to the confirm listener. View model calls run in the
 * owner's viewModelScope with a new MutableLiveData each time.
 */
package app.menu

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.garrilin.R
import com.garrilin.source.downloader.SPDownloadService

import app.dialogs.SelectPlaylistDialog
import app.model.Folder
import app.util.AppUtil
import app.viewmodels.FolderSaveOfflineCoroutine
import app.viewmodels.addToBlacklist
import app.viewmodels.removeFromBlacklist
import app.viewmodels.removeFromListing

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

import player.MusicPlayer

class MenuActionHandler(
    val owner: FolderPopupMenu,
    val folder: Folder
) : BottomSheetMenuDialog.ItemClickListener {

    override fun onItemClick(item: MenuItem) {

        // owner supplies the view model and the context for every branch.
        val viewModel = owner.viewModel

        val context = owner.context

        val itemId = item.itemId
        val folderName: String = folder.name

        // Ids not listed here fall through and do nothing.
        when (itemId) {
            R.id.menu_item_after_current -> MusicPlayer.addToQueueAfterCurrent(context, folder)
            R.id.menu_item_delete_from_device -> {

                if (context is FragmentActivity) {

                    // Shared by both listeners below: PlainChoiceListener writes it on each
                    // toggle, and MenuClickListener receives the same object.
                    val checked = Ref.BooleanRef()

                    // The single checkbox starts unchecked, which matches the BooleanRef's default
                    // of false.
                    AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.msg_delete_folder_from_device) + " '" + folderName + "'?")
                        .setMultiChoiceItems(
                            arrayOf<CharSequence>(context.getString(R.string.txt_delete_from_device)),
                            booleanArrayOf(false),
                            PlainChoiceListener(checked)
                        )
                        .setPositiveButton(
                            R.string.txt_confirm,
                            MenuClickListener(owner, folder, checked)
                        )
                        .setNegativeButton(R.string.txt_cancel, null)
                        .show()

                } else {
                    // Without a FragmentActivity no dialog is shown, and addToBlacklist runs right
                    // away with false.
                    viewModel.viewModelScope.launch {
                        val data = MutableLiveData<Boolean>()
                        viewModel.addToBlacklist(folder, false, data)
                    }
                }
            }
            R.id.menu_item_play_shuffled -> MusicPlayer.play(context, folder, true)
            R.id.menu_item_start_download -> {

                val downloadService: SPDownloadService.Companion =
                    SPDownloadService.Companion
                // enqueueIfOnline decides whether anything was queued; the message is shown only
                // when it returns true.
                val downloadStarted = downloadService.enqueueIfOnline(context, folder = folder)

                if (downloadStarted) {
                    SPDownloadService.showMessage(context, 1, "Folder")
                }
            }
            R.id.menu_item_play -> MusicPlayer.play(context, folder, false)
            R.id.menu_item_add_to_playlist -> {

                // The playlist picker needs a FragmentActivity's fragment manager and is skipped
                // if that activity is finishing.
                if (context !is FragmentActivity) {
                    return
                }

                if (context.isFinishing) {
                    return
                }

                val fragmentManager = context.supportFragmentManager

                // A fragment already present under this tag means the picker is open, so a second
                // tap does not stack another one.
                if (fragmentManager.findFragmentByTag("SelectPlaylistFragment") != null) {
                    return
                }

                val arguments = Bundle()
                // The folder goes in as a Parcelable under EXTRA_FOLDER, and the dialog is shown
                // under the same tag the check above looks up.
                arguments.putParcelable("EXTRA_FOLDER", folder)
                val selectPlaylistDialog = SelectPlaylistDialog()
                selectPlaylistDialog.arguments = arguments
                selectPlaylistDialog.show(fragmentManager, "SelectPlaylistFragment")
            }
            // Runs removeFromBlacklist without any confirmation.
            R.id.menu_item_unsave_offline -> viewModel.viewModelScope.launch {
                val data = MutableLiveData<Boolean>()
                viewModel.removeFromBlacklist(folder, data)
            }
            R.id.menu_item_end_of_queue -> MusicPlayer.addToQueue(context, folder, null)
            R.id.menu_item_delete -> {

                if (context is FragmentActivity) {

                    // Same pattern as the delete-from-device branch: TitledChoiceListener writes
                    // the flag and ConfirmClickListener reads it on confirm.
                    val checked = Ref.BooleanRef()

                    AlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.fmt_title_remove_folder, folderName))
                        .setMultiChoiceItems(
                            arrayOf<CharSequence>(context.getString(R.string.txt_remove_folder)),
                            booleanArrayOf(false),
                            TitledChoiceListener(checked)
                        )
                        .setPositiveButton(
                            R.string.txt_confirm,
                            ConfirmClickListener(owner, folder, checked)
                        )
                        .setNegativeButton(R.string.txt_cancel, null)
                        .show()

                } else {
                    // Without a dialog, the folder is removed from the listing with the flag
                    // false.
                    viewModel.viewModelScope.launch {
                        val data = MutableLiveData<Boolean>()
                        viewModel.removeFromListing(folder, false, data)
                    }
                }
            }
            R.id.menu_item_save_offline -> {
                // Offline saving starts only when checkConnectivity returns true; otherwise the
                // tap does nothing here.
                if (AppUtil.checkConnectivity(context)) {
                    viewModel.viewModelScope.launch {
                        val data = MutableLiveData<Boolean>()
                        // FolderSaveOfflineCoroutine is built and run inside the launched
                        // coroutine, so it runs in the view model's scope.
                        FolderSaveOfflineCoroutine(viewModel, folder, data).run()
                    }
                }

            }
        }
    }
}
