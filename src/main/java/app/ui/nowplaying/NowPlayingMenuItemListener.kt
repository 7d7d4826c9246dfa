/*
 * Runs the action for the menu item tapped in the now-playing bottom sheet, all aimed at one
 * track. Queue, playlist, favorite, sleep timer and bookmark items go to the fragment or
 * DialogActions. Share, search and download items go to AppUtil or SPDownloadService, and lyrics
 * and visualizer open their activities. An item id not listed does nothing.
 */
package app.ui.nowplaying

import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.menu.BottomSheetMenuDialog
import app.model.Song
import app.util.AppUtil
import app.util.DialogActions
import com.garrilin.R
import com.garrilin.source.downloader.SPDownloadService
import com.garrilin.ui.screens.lyrics.LyricsActivity
import com.garrilin.ui.screens.visualizer.VisualizerActivity
import kotlinx.coroutines.launch
import player.MusicPlayer

class NowPlayingMenuItemListener(
    private val fragment: BaseNowPlayingFragment,
    private val track: Song,
    private val view: View
) : BottomSheetMenuDialog.ItemClickListener {
    override fun onItemClick(item: MenuItem) {
        when (item.itemId) {
            R.id.action_play_next -> fragment.addPlayNext(track)
            R.id.action_add_to_queue -> fragment.addToQueue(track)
            R.id.action_add_to_playlist -> fragment.showAddToPlaylist(track)
            R.id.action_share -> {
                AppUtil.shareAudio(
                    fragment.requireContext(),
                    track.fileUri
                )
            }
            R.id.action_sleep_timer -> fragment.startSleepTimer()
            R.id.action_favorite -> {
                // Launching in the fragment's lifecycleScope cancels the favorite work if the
                // fragment's lifecycle is destroyed first.
                fragment.lifecycleScope.launch {
                    fragment.addFavorite(track)
                }
            }

            R.id.action_clear_queue -> MusicPlayer.clearQueue()

            R.id.action_download -> {
                // This branch takes its context from the anchor view rather than requireContext,
                // so it doesn't depend on the fragment being attached.
                val context = view.context
                SPDownloadService.enqueueSong(context, track)
            }

            R.id.action_download_thumb -> {
                // The song is downloaded only when checkConnectivity returns true; otherwise the
                // tap does nothing.
                val canDownload = AppUtil.checkConnectivity(
                    fragment.requireContext()
                )
                if (canDownload) AppUtil.downloadSong(
                    fragment.requireContext(), track
                )
            }

            R.id.action_search_youtube -> {
                // isAdded guards requireContext, which throws IllegalStateException when the
                // fragment isn't attached.
                if (fragment.isAdded) {
                    AppUtil.searchOnYoutube(fragment.requireContext(), track)
                }
            }

            R.id.action_navigate_lyrics -> {
                if (fragment.isAdded) {
                    // While casting, lyrics aren't opened. A dialog with unsupported_casting_msg
                    // is shown instead, and its OK button has no listener, so tapping it just
                    // dismisses the dialog.
                    if (MusicPlayer.isCasting()) {
                        AlertDialog.Builder(fragment.requireActivity())
                            .setMessage(R.string.unsupported_casting_msg)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                    } else {
                        fragment.startActivity(
                            Intent(
                                fragment.requireContext(),
                                LyricsActivity::class.java
                            )
                        )
                    }
                }
            }
            R.id.action_navigate_visualizer -> {
                if (fragment.isAdded) {
                    val context = fragment.requireContext()
                    context.startActivity(
                        Intent(
                            context,
                            VisualizerActivity::class.java
                        )
                    )
                }
            }

            // The bookmark dialog is given the fragment itself along with the track.
            R.id.action_song_bookmarks -> DialogActions.showSongBookmark(fragment, track)
        }
    }
}
