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
        // Nothing happens once the adapter no longer has a fragment.
        val fragment = owner.fragment ?: return
        // Built-in playlists get no menu, matching the adapter hiding their menu button.
        if (playlist.isBuiltIn.not()) {
            // requireContext throws if the fragment has been detached by the time this runs.
            fragment.requireContext().let { context ->
                val autoPlaylistMenu = BottomSheetMenuDialog(context).apply {
                    title = playlist.name
                    inflateMenu(R.menu.menu_trackitem_popup_menu)
                    if (SettingsStore.getPreferences()?.getBoolean("is_downloaded_only", false) == true) {
                        triggerItem(R.id.download_online)
                        triggerItem(R.id.save_offline_menu)
                    }
                    if (MusicPlayer.getQueue().isQueueUnsettled) {
                        triggerItem(R.id.play_next_menu)
                        triggerItem(R.id.add_to_queue)
                    }
                    if (MusicPlayer.getQueue().postedQueue.isEmpty())
                        performSecondaryAction(R.id.add_to_queue)
                    // Exactly one of the two calls applies to set_playlist_image, depending on
                    // whether a custom thumbnail exists.
                    if (playlist.hasCustomThumbnail)
                        performSecondaryAction(R.id.set_playlist_image)
                    else
                        triggerItem(R.id.set_playlist_image)
                    listener = PlaylistMenuListener(fragment, playlist)
                }
                autoPlaylistMenu.show()
            }
        }
    }

}
