/*
 * Handles bottom-sheet menu choices for one genre. Offline saving and favorites go through the
 * adapter's GenreViewModel, each launched in its viewModelScope with a new MutableLiveData. Adding
 * to a playlist opens a tagged dialog, and deletion is confirmed through an alert. Playback, queue
 * and download choices call MusicPlayer or SPDownloadService directly.
 */
package app.adapter

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.dialogs.SelectPlaylistDialog
import app.menu.BottomSheetMenuDialog
import app.model.Genre
import app.util.AppUtil
import app.viewmodels.GenreAddToFavoritesCoroutine
import app.viewmodels.GenreRemoveFromFavoritesCoroutine
import app.viewmodels.GenreSaveOfflineCoroutine
import com.garrilin.R
import com.garrilin.source.downloader.SPDownloadService
import kotlinx.coroutines.launch
import player.MusicPlayer

class GenreMenuListener(
    val context: Context,
    val genre: Genre,
    val adapter: GenreListAdapter
) : BottomSheetMenuDialog.ItemClickListener {

    override fun onItemClick(item: MenuItem) {
        when (item.itemId) {
            R.id.save_offline_menu -> {
                // Saving offline needs connectivity. Without it the choice is dropped, and this
                // code shows no message.
                if (AppUtil.checkConnectivity(context))
                    // run makes the view model the receiver, so this@run hands it to the
                    // coroutine.
                    adapter.playlistViewModel?.run {
                        viewModelScope.launch { GenreSaveOfflineCoroutine(this@run, genre, MutableLiveData()).run() }
                    }
            }
            R.id.add_offline_playlist -> {
                if (context is FragmentActivity) {
                    // A finishing activity must not show a new dialog, so the click is ignored.
                    if (context.isFinishing)
                        return
                    val fragmentManager = context.supportFragmentManager

                    // Checking the tag first keeps a second tap from stacking another dialog while
                    // one is already shown.
                    val oldFragment = fragmentManager.findFragmentByTag("SelectPlaylistFragment")
                    if (oldFragment == null) {
                        // The dialog reads the genre from its arguments under EXTRA_GENRE.
                        val bundle = Bundle().apply {
                            putParcelable("EXTRA_GENRE", genre)
                        }
                        val addToPlaylistFragment = SelectPlaylistDialog().apply {
                            arguments = bundle
                        }
                        addToPlaylistFragment.show(fragmentManager, "SelectPlaylistFragment")
                    }
                }
            }
            // The genre is only deleted in DialogConfirmListener after the user confirms. Cancel
            // has no listener and just dismisses the dialog.
            R.id.delete_menu -> {
                AlertDialog.Builder(context)
                    .setTitle(R.string.delete_genre)
                    .setMessage(R.string.delete_genre_message)
                    .setPositiveButton(R.string.delete, DialogConfirmListener(adapter, genre))
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            R.id.add_to_favorites -> {
                adapter.playlistViewModel?.run {
                    viewModelScope.launch { GenreAddToFavoritesCoroutine(this@run, genre, MutableLiveData()).run() }
                }
            }
            R.id.remove_from_favorite -> {
                adapter.playlistViewModel?.run {
                    viewModelScope.launch { GenreRemoveFromFavoritesCoroutine(this@run, genre, MutableLiveData()).run() }
                }
            }
            // Unlike the view-model actions, these playback and queue actions run even when
            // playlistViewModel is null.
            R.id.add_to_queue -> MusicPlayer.addToQueue(context, genre, null)
            // The two play items differ only in the boolean: true for play all, false for the
            // simple play item.
            R.id.play_all_menu -> MusicPlayer.play(context, genre, true)
            R.id.play_album_menu_simple2 -> MusicPlayer.play(context, genre, false)
            R.id.play_next_menu -> MusicPlayer.addToQueueAfterCurrent(context, genre)
            R.id.download_online -> {
                // The message is shown only when enqueueIfOnline returns true.
                if (SPDownloadService.enqueueIfOnline(context, genre = genre)) {
                    SPDownloadService.showMessage(context, 1, "Genre")
                }
            }
        }
    }

}
