/*
 * Builds and shows the bottom-sheet menu for one artist row, looked up by the position given at
 * construction. It follows the album menu's rules for the downloaded, favorite, downloaded-only
 * and queue checks. It has no compact-mode step and adds one more pair of calls for the
 * artist-info item, based on whether an artist image exists. Clicks on the menu go to an
 * ArtistMenuListener.
 */
package app.adapter

import android.view.View
import app.menu.BottomSheetMenuDialog
import app.util.SettingsStore
import com.garrilin.R
import player.MusicPlayer

class ArtistMenuRunnable(
    private val adapter: ArtistAdapter,
    private val position: Int,
    private val view: View
) : Runnable {
    override fun run() {
        val itemView = view
        val itemPosition = position
        // -1 matches RecyclerView.NO_POSITION. getOrNull below also drops positions made stale by
        // a shorter list.
        if (itemPosition == -1) return
        val artist = adapter.artists.getOrNull(itemPosition)
        if (artist != null) {
            val context = itemView.context ?: return
            val bottomSheetMenu = BottomSheetMenuDialog(context)
            bottomSheetMenu.title = artist.getDisplayArtistName()
            bottomSheetMenu.inflateMenu(R.menu.item_menu_artist)
            // For each flag, one item of the pair gets triggerItem and the other gets
            // performSecondaryAction, and the roles swap with the flag.
            if (artist.isDownloaded) {
                bottomSheetMenu.triggerItem(R.id.action_save_offline)
                bottomSheetMenu.performSecondaryAction(R.id.action_delete_offline)
            } else {
                bottomSheetMenu.performSecondaryAction(R.id.action_save_offline)
                bottomSheetMenu.triggerItem(R.id.action_delete_offline)
            }
            if (artist.isFavorite) {
                bottomSheetMenu.triggerItem(R.id.action_add_to_favorites)
                bottomSheetMenu.performSecondaryAction(R.id.action_remove_from_favorites)
            } else {
                bottomSheetMenu.performSecondaryAction(R.id.action_add_to_favorites)
                bottomSheetMenu.triggerItem(R.id.action_remove_from_favorites)
            }
            // This runs after the downloaded pair, so with the setting on, save_offline gets
            // triggerItem even for artists that are not downloaded.
            if (SettingsStore.preferences?.getBoolean("is_downloaded_only", false) == true) {
                bottomSheetMenu.triggerItem(R.id.action_download)
                bottomSheetMenu.triggerItem(R.id.action_save_offline)
            }
            val queue = MusicPlayer.queue
            if (queue.isQueueUnsettled()) {
                bottomSheetMenu.triggerItem(R.id.action_play_next)
                bottomSheetMenu.triggerItem(R.id.action_add_to_queue)
            }
            if (queue.postedQueue.isEmpty()) {
                bottomSheetMenu.performSecondaryAction(R.id.action_add_to_queue)
            }
            // Artists with a non-null artistImage get performSecondaryAction on
            // delete_artist_info; those without get triggerItem.
            if (artist.artistImage != null) {
                bottomSheetMenu.performSecondaryAction(R.id.action_delete_artist_info)
            } else {
                bottomSheetMenu.triggerItem(R.id.action_delete_artist_info)
            }
            bottomSheetMenu.listener = ArtistMenuListener(context, artist, adapter)
            bottomSheetMenu.show()
        }
    }
}
