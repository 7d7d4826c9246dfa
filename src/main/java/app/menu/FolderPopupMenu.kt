package app.menu

import android.content.Context
import androidx.core.view.iterator
import app.R
import app.model.Folder
import app.repository.IsBlacklistedJob
import app.util.Logger2
import app.util.SettingsStore
import app.util.isDownloaded
import app.viewmodels.FolderViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import player.MusicPlayer

class FolderPopupMenu(
	val context: Context,
	val viewModel: FolderViewModel) {
	/**
	 * Show popup menu for folder item
	 * @param folder selected folder item
	 */
	suspend fun show(folder: Folder) {
		// The blacklist lookup runs on the IO dispatcher, and the dialog is then built back on the
		// caller's context.
		val isBlacklisted =
			withContext(Dispatchers.IO) { IsBlacklistedJob(folder) }
		val menu = BottomSheetMenuDialog(context).apply {
			this@apply.title = folder.name
			inflateMenu(R.menu.folder_actions)
		}
		// A blacklisted folder hides every menu item, then passes only unblacklist to
		// performSecondaryAction.
		if(isBlacklisted) {
			val items = menu.menu
			if (items != null) {
				for (item in items) {
					item.isVisible = false
				}
			} else {
				Logger2.error("BottomSheetMenuDialog", "mMenu is null")
			}
			menu.performSecondaryAction(R.id.unblacklist)
		} else {
			// The songs_name and credits items are triggered for downloaded folders. Other folders
			// get them only when the downloaded-only preference is on, and a missing preference
			// store counts as off.
			if (!isDownloaded(folder)) {
				val isDownloadedOnly = SettingsStore.preferences?.getBoolean("is_downloaded_only", false) ?: false
				if (isDownloadedOnly) {
					menu.triggerItem(R.id.songs_name)
					menu.triggerItem(R.id.credits)
				}
			} else {
				menu.triggerItem(R.id.songs_name)
				menu.triggerItem(R.id.credits)
			}
			if (isBlacklisted) {
				menu.triggerItem(R.id.blacklist)
				menu.performSecondaryAction(R.id.unblacklist)
			} else {
				menu.performSecondaryAction(R.id.blacklist)
				menu.triggerItem(R.id.unblacklist)
			}
			val musicPlayer = MusicPlayer.queue
			if (musicPlayer.isQueueUnsettled()) {
				menu.triggerItem(R.id.remove_from_queue)
				menu.triggerItem(R.id.play_next)
			}
			// This runs after the queue check above, so play_next still gets the secondary action
			// whenever the posted queue is empty.
			if (musicPlayer.postedQueue.isEmpty()) {
				menu.performSecondaryAction(R.id.play_next)
			}
		}
		menu.listener = MenuActionHandler(this, folder)
		menu.show()
	}
}
