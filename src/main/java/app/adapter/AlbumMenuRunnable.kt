/*
 * Builds and shows the bottom-sheet menu for one album row, looked up by the position given at
 * construction. Menu items are adjusted with triggerItem and performSecondaryAction calls. These
 * depend on the album's downloaded and favorite flags, the downloaded-only setting, the adapter's
 * compact mode and the player queue state. Clicks on the menu go to an AlbumMenuListener.
 */
package app.adapter

import android.view.View
import app.menu.BottomSheetMenuDialog
import com.garrilin.R
import player.MusicPlayer
import app.util.SettingsStore

class AlbumMenuRunnable(
    private val adapter: AlbumAdapter,
    private val position: Int,
    private val view: View
) : Runnable {
    override fun run() {
        val itemView = view
        val itemPosition = position
        // -1 matches RecyclerView.NO_POSITION. getOrNull below also drops positions made stale by
        // a shorter list.
        if (itemPosition == -1) return
        val album = adapter.albums.getOrNull(itemPosition)
        if (album != null) {
            val context = itemView.context ?: return
            val bottomSheetMenu = BottomSheetMenuDialog(context)
            bottomSheetMenu.title = album.getDisplayAlbumName()
            bottomSheetMenu.inflateMenu(R.menu.item_menu_album)
            // For each flag, one item of the pair gets triggerItem and the other gets
            // performSecondaryAction, and the roles swap with the flag.
            if (album.isDownloaded) {
                bottomSheetMenu.triggerItem(R.id.action_save_offline)
                bottomSheetMenu.performSecondaryAction(R.id.action_delete_offline)
            } else {
                bottomSheetMenu.performSecondaryAction(R.id.action_save_offline)
                bottomSheetMenu.triggerItem(R.id.action_delete_offline)
            }
            if (album.isFavorite) {
                bottomSheetMenu.triggerItem(R.id.action_add_to_favorites)
                bottomSheetMenu.performSecondaryAction(R.id.action_remove_from_favorites)
            } else {
                bottomSheetMenu.performSecondaryAction(R.id.action_add_to_favorites)
                bottomSheetMenu.triggerItem(R.id.action_remove_from_favorites)
            }
            // This runs after the downloaded pair, so with the setting on, save_offline gets
            // triggerItem even for albums that are not downloaded.
            if (SettingsStore.preferences?.getBoolean("is_downloaded_only", false) == true) {
                bottomSheetMenu.triggerItem(R.id.action_download)
                bottomSheetMenu.triggerItem(R.id.action_save_offline)
            }
            if (adapter.compact) {
                bottomSheetMenu.triggerItem(R.id.action_go_to_artist)
            }
            val queue = MusicPlayer.queue
            if (queue.isQueueUnsettled()) {
                bottomSheetMenu.triggerItem(R.id.action_play_next)
                bottomSheetMenu.triggerItem(R.id.action_add_to_queue)
            }
            if (queue.postedQueue.isEmpty()) {
                bottomSheetMenu.performSecondaryAction(R.id.action_add_to_queue)
            }
            // The listener gets the same adapter, so its actions can reach adapter.viewModel.
            bottomSheetMenu.listener = AlbumMenuListener(context, album, adapter)
            bottomSheetMenu.show()
        }
    }
}
