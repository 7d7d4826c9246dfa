/*
 * Carries out a choice from the album bottom-sheet menu, mapping each menu id to one playback,
 * offline, favorite, download, navigation or playlist action for the album given at construction.
 * State-changing actions launch a coroutine in the adapter's view model scope and are skipped when
 * adapter.viewModel is null. Offline deletion first asks for confirmation, and screens open
 * through startActivitySafely. Ids not listed are ignored.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.dialogs.SelectPlaylistDialog
import app.menu.BottomSheetMenuDialog
import app.model.Album
import app.model.Artist
import app.util.AppUtil
import app.util.SettingsStore
import com.safedk.android.utils.Logger
import com.garrilin.R
import com.garrilin.source.downloader.SPDownloadService
import com.garrilin.ui.screens.album.AlbumInfoActivity
import com.garrilin.ui.screens.artist.ArtistSongsActivity
import app.viewmodels.AlbumRemoveFavoritesCoroutine
import app.viewmodels.AlbumSaveOfflineCoroutine
import app.viewmodels.albumAddToFavoritesCoroutine
import kotlinx.coroutines.launch
import player.MusicPlayer

class AlbumMenuListener(
    private val context: Context,
    private val album: Album,
    private val adapter: AlbumAdapter
) : BottomSheetMenuDialog.ItemClickListener {
    override fun onItemClick(item: MenuItem) {
        when (item.itemId) {
            R.id.action_save_offline -> {
                // Saving offline needs connectivity; without it the click does nothing.
                if (AppUtil.checkConnectivity(context)) {
                    val viewModel = adapter.viewModel
                    if (viewModel != null) {
                        // A fresh MutableLiveData is passed on each click, and nothing here
                        // observes it.
                        val mutableAlbum = MutableLiveData<Boolean>()
                        viewModel.viewModelScope.launch { AlbumSaveOfflineCoroutine(viewModel, album, mutableAlbum)() }
                    }
                }
            }
            R.id.action_delete_offline -> {
                // The delete runs only from the positive button, through PlaylistDialogListener;
                // cancel just dismisses the dialog.
                AlertDialog.Builder(context)
                    .setTitle(R.string.txt_delete)
                    .setMessage(R.string.pls_confirm_delete)
                    .setPositiveButton(R.string.txt_ok, PlaylistDialogListener(adapter, album))
                    .setNegativeButton(R.string.txt_cancel, null)
                    .show()
            }
            R.id.action_add_to_queue -> {
                MusicPlayer.addToQueue(context, album, null)
            }
            R.id.action_play -> {
                MusicPlayer.play(context, album, false)
            }
            R.id.action_play_next -> {
                MusicPlayer.addToQueueAfterCurrent(context, album)
            }
            R.id.action_shuffle -> {
                MusicPlayer.play(context, album, true)
            }
            R.id.action_go_to_artist -> {
                val preference = SettingsStore.preferences
                // A missing or non-numeric setting counts as 0. So "0" or "abc" picks
                // album.artistName, while "1" picks album.albumArtist.
                val typeStr = preference?.getString("display_artist_type", "0") ?: "0"
                val typeVal = typeStr.toIntOrNull() ?: 0
                val name = if (typeVal == 0) album.artistName else album.albumArtist
                val activity = Intent(context, ArtistSongsActivity::class.java)
                // The chosen name fills both of the first two Artist fields, and the album artwork
                // is reused.
                val bundle = Artist(name, name, null, album.artwork, 0, 0, false, false, false)
                activity.putExtra("EXTRA_ARTIST", bundle)
                startActivitySafely(context, activity)
            }
            R.id.action_add_to_favorites -> {
                val viewModel = adapter.viewModel
                if (viewModel != null) {
                    val mutableAlbum = MutableLiveData<Boolean>()
                    viewModel.viewModelScope.launch { albumAddToFavoritesCoroutine(viewModel, album, mutableAlbum) }
                }
            }
            R.id.action_remove_from_favorites -> {
                val viewModel = adapter.viewModel
                if (viewModel != null) {
                    val mutableAlbum = MutableLiveData<Boolean>()
                    viewModel.viewModelScope.launch { AlbumRemoveFavoritesCoroutine(viewModel, album, mutableAlbum)() }
                }
            }
            R.id.action_download -> {
                // The confirmation message is shown only when enqueueIfOnline returns true.
                if (SPDownloadService.enqueueIfOnline(context, album = album)) {
                    SPDownloadService.showMessage(context, 1, "Album")
                }
            }
            R.id.action_add_to_playlist -> {
                val activity = context as? FragmentActivity
                // The playlist picker needs a FragmentActivity that is not finishing; any other
                // context ends the click.
                if (activity == null || activity.isFinishing) return
                val fm = activity.supportFragmentManager
                val tag = "SelectPlaylistFragment"
                // If a fragment already holds this tag, a picker is open and a second one is not
                // stacked.
                if (fm.findFragmentByTag(tag) != null) return
                val bundle = Bundle().apply {
                    putParcelable("EXTRA_ALBUM", album)
                }
                SelectPlaylistDialog().apply {
                    arguments = bundle
                }.show(fm, tag)
            }
            R.id.action_show_info -> {
                val intent = Intent(context, AlbumInfoActivity::class.java)
                intent.putExtra("EXTRA_ALBUM", album)
                startActivitySafely(context, intent)
            }
        }
    }

    companion object {
        /**
         * Writes a fixed debug log line, then starts the activity from the given context.
         */
        private fun startActivitySafely(context: Context, intent: Intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            context.startActivity(intent)
        }
    }
}
