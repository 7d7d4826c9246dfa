/*
 * Builds and shows the item menu for a playlist that is not built in. The adapter's fragment
 * supplies the context and serves as the target of PlaylistMenuListener. The download-only
 * setting, the queue state and the custom-thumbnail flag decide which items are adjusted before
 * the menu appears.
 */
package app.adapter

import android.view.View
import app.menu.BottomSheetMenuDialog
import app.model.Playlist
import app.playlist.ui.PlaylistMenuListener
import app.util.SettingsStore
import com.garrilin.R
import player.MusicPlayer

class SongMenuRunnable(
    val owner: PlaylistAdapter,
    position: Int,
    val playlist: Playlist,
    val view: View
) : Runnable {

    override fun run() {
        // Without a fragment there is no context or menu handler, so nothing is shown.
        val fragment = owner.fragment ?: return
        if (playlist.isBuiltIn.not()) {
            // Nothing happens if the fragment has been detached by the time this runs.
            fragment.context?.let { context ->
                val autoPlaylistMenu = BottomSheetMenuDialog(context).apply {
                    title = playlist.name
                    inflateMenu(R.menu.menu_trackitem_popup_menu)
                    // A missing preferences store counts as the setting being off.
                    if (SettingsStore.preferences?.getBoolean("is_downloaded_only", false) == true) {
                        triggerItem(R.id.menu_download)
                        triggerItem(R.id.menu_save_offline)
                    }
                    if (MusicPlayer.queue.isQueueUnsettled()) {
                        triggerItem(R.id.menu_play_next)
                        triggerItem(R.id.menu_queue)
                    }
                    // This comes after the unsettled-queue check, so when the posted queue is
                    // empty it makes the last call for menu_queue.
                    if (MusicPlayer.queue.postedQueue.isEmpty())
                        performSecondaryAction(R.id.menu_queue)
                    // The remove-cover item shows only when a custom thumbnail exists.
                    if (playlist.hasCustomThumbnail)
                        performSecondaryAction(R.id.menu_remove)
                    else
                        triggerItem(R.id.menu_remove)
                    listener = PlaylistMenuListener(fragment, playlist)
                }
                autoPlaylistMenu.show()
            }
        }
    }

}
