/*
 * Folder actions are offered in a bottom sheet menu whose items are adjusted to the folder's state
 * before it is shown. The blacklist lookup runs on the IO dispatcher. The result, the folder's
 * local status, a saved preference and the player queue then decide which items get triggerItem or
 * performSecondaryAction. A MenuActionHandler bound to this object and the folder is attached
 * before show.
 */
package app.menu

import android.content.Context
import androidx.core.view.iterator
import com.garrilin.R
import app.model.Folder
import app.repository.IsBlacklistedJob
import app.util.Logger2
import app.util.SettingsStore
import app.source.DownloadChecker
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
		// show is suspend because of this switch, so it must be called from a coroutine; the menu
		// is built only after the lookup returns.
		val isBlacklisted =
			withContext(Dispatchers.IO) { IsBlacklistedJob(folder).run() }
		val menu = BottomSheetMenuDialog(context).apply {
			this@apply.title = folder.name
			inflateMenu(R.menu.folder_actions)
		}
		// Hides every item when blacklisted; if the dialog's menu is null the items stay visible
		// and only an error is logged.
		if(isBlacklisted) {
			val items = menu.menu
			if (items != null) {
				for (item in items) {
					item.isVisible = false
				}
			} else {
				Logger2.error("BottomSheetMenuDialog", "mMenu is null")
			}
			menu.performSecondaryAction(R.id.menu_item_unsave_offline)
		} else {
			if (!DownloadChecker.isLocal(folder)) {
				// A null preferences store or a missing key both yield false, so a non-local
				// folder leaves the save and download items alone unless the setting is on.
				val isDownloadedOnly = SettingsStore.preferences?.getBoolean("is_downloaded_only", false) ?: false
				if (isDownloadedOnly) {
					menu.triggerItem(R.id.menu_item_save_offline)
					menu.triggerItem(R.id.menu_item_start_download)
				}
			} else {
				menu.triggerItem(R.id.menu_item_save_offline)
				menu.triggerItem(R.id.menu_item_start_download)
			}
			if (isBlacklisted) {
				menu.triggerItem(R.id.menu_item_delete_from_device)
				menu.performSecondaryAction(R.id.menu_item_unsave_offline)
			} else {
				menu.performSecondaryAction(R.id.menu_item_delete_from_device)
				menu.triggerItem(R.id.menu_item_unsave_offline)
			}
			// Queue-dependent items: an unsettled queue triggers both enqueue items; an empty
			// posted queue additionally applies the secondary action to after_current.
			val musicPlayer = MusicPlayer.queue
			if (musicPlayer.isQueueUnsettled()) {
				menu.triggerItem(R.id.menu_item_end_of_queue)
				menu.triggerItem(R.id.menu_item_after_current)
			}
			if (musicPlayer.postedQueue.isEmpty()) {
				menu.performSecondaryAction(R.id.menu_item_after_current)
			}
		}
		// The listener is set after all item changes and immediately before show.
		menu.listener = MenuActionHandler(this, folder)
		menu.show()
	}
}
