/*
 * Opens a bottom-sheet menu for the genre at the holder's current position. Entries are adjusted
 * from the genre's download and favorite flags, a stored download-only setting and the player
 * queue state. Item clicks are then handed to GenreMenuListener.
 */
package app.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.menu.BottomSheetMenuDialog
import app.util.SettingsStore
import com.garrilin.R
import player.MusicPlayer

class GenreMoreClickListener(
    val adapter: GenreListAdapter,
    val holder: GenreListAdapter.GenreViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The position is read at click time because one captured at bind time can be stale after
        // list changes. NO_POSITION means the row has no current adapter position.
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            // getOrNull guards against the list having shrunk since the row was laid out.
            val genre = adapter.genres.getOrNull(position) ?: return
            v.context?.let { context ->
                BottomSheetMenuDialog(context).apply {
                    title = genre.displayName
                    inflateMenu(R.menu.popup_genre)
                    // Each flag drives a pair of opposite items: one gets triggerItem, the other
                    // performSecondaryAction, and the roles swap with the flag.
                    if (genre.isDownloaded) {
                        triggerItem(R.id.save_offline_menu)
                        performSecondaryAction(R.id.delete_menu)
                    } else {
                        performSecondaryAction(R.id.save_offline_menu)
                        triggerItem(R.id.delete_menu)
                    }
                    if (genre.isFavorite) {
                        triggerItem(R.id.add_to_favorites)
                        performSecondaryAction(R.id.remove_from_favorite)
                    } else {
                        performSecondaryAction(R.id.add_to_favorites)
                        triggerItem(R.id.remove_from_favorite)
                    }
                    // This runs after the download-state pair, so when the setting is on it makes
                    // the last call for save_offline_menu. A missing preferences store counts as
                    // off.
                    if (SettingsStore.preferences?.getBoolean("is_downloaded_only", false) == true) {
                        triggerItem(R.id.download_online)
                        triggerItem(R.id.save_offline_menu)
                    }
                    if (MusicPlayer.queue.isQueueUnsettled()) {
                        triggerItem(R.id.play_next_menu)
                        triggerItem(R.id.add_to_queue)
                    }
                    // This comes after the unsettled-queue check, so when the posted queue is
                    // empty it makes the last call for add_to_queue.
                    if (MusicPlayer.queue.postedQueue.isEmpty())
                        performSecondaryAction(R.id.add_to_queue)
                    listener = GenreMenuListener(context, genre, adapter)
                }.show()
            }
        }
    }

}
