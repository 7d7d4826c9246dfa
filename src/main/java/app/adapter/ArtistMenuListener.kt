/*
 * Carries out a choice from the artist bottom-sheet menu, mapping each menu id to a playback,
 * offline, favorite, download, playlist, Discogs search or artist-info action for the artist given
 * at construction. State-changing actions run in a coroutine on the adapter's dataSource view
 * model scope and are skipped when dataSource is null. Offline deletion waits for confirmation,
 * and other screens open through startActivitySafely. Ids not listed are ignored.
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
import app.model.Artist
import app.util.AppUtil
import com.safedk.android.utils.Logger
import com.garrilin.R
import com.garrilin.discogs.ui.DiscogsSearchActivity
import com.garrilin.source.downloader.SPDownloadService
import app.viewmodels.artistAddToFavoritesAction
import app.viewmodels.artistDeleteInfoAction
import app.viewmodels.artistRemoveFromFavorites
import app.viewmodels.artistSaveOffline
import kotlinx.coroutines.launch
import player.MusicPlayer

class ArtistMenuListener(
    private val context: Context,
    private val artist: Artist,
    private val adapter: ArtistAdapter
) : BottomSheetMenuDialog.ItemClickListener {
    override fun onItemClick(item: MenuItem) {
        // Read up front because the Discogs search and the artist-info deletion both use only the
        // name.
        val artistName = artist.artistName
        when (item.itemId) {
            R.id.action_save_offline -> {
                // Saving offline needs connectivity; without it the click does nothing.
                if (AppUtil.checkConnectivity(context)) {
                    val viewModel = adapter.dataSource
                    if (viewModel != null) {
                        // A fresh MutableLiveData is passed on each click, and nothing here
                        // observes it.
                        val mutableArtist = MutableLiveData<Boolean>()
                        viewModel.viewModelScope.launch { artistSaveOffline(viewModel, artist, mutableArtist) }
                    }
                }
            }
            R.id.action_delete_offline -> {
                // The delete runs only from the positive button, through ConfirmDialogListener;
                // cancel just dismisses the dialog.
                AlertDialog.Builder(context)
                    .setTitle(R.string.txt_delete)
                    .setMessage(R.string.pls_confirm_delete)
                    .setPositiveButton(R.string.txt_ok, ConfirmDialogListener(adapter, artist))
                    .setNegativeButton(R.string.txt_cancel, null)
                    .show()
            }
            R.id.action_add_to_queue -> {
                MusicPlayer.addToQueue(context, artist, null)
            }
            R.id.action_play -> {
                MusicPlayer.play(context, artist, false)
            }
            R.id.action_play_next -> {
                MusicPlayer.addToQueueAfterCurrent(context, artist)
            }
            R.id.action_shuffle -> {
                MusicPlayer.play(context, artist, true)
            }
            R.id.action_add_to_favorites -> {
                val viewModel = adapter.dataSource
                if (viewModel != null) {
                    val mutableArtist = MutableLiveData<Boolean>()
                    viewModel.viewModelScope.launch { viewModel.artistAddToFavoritesAction(artist, mutableArtist) }
                }
            }
            R.id.action_remove_from_favorites -> {
                val viewModel = adapter.dataSource
                if (viewModel != null) {
                    val mutableArtist = MutableLiveData<Boolean>()
                    viewModel.viewModelScope.launch { artistRemoveFromFavorites(viewModel, artist, mutableArtist) }
                }
            }
            R.id.action_download -> {
                // The confirmation message is shown only when enqueueIfOnline returns true.
                if (SPDownloadService.enqueueIfOnline(context, artist = artist)) {
                    SPDownloadService.showMessage(context, 1, "Artist")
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
                    putParcelable("EXTRA_ARTIST", artist)
                }
                SelectPlaylistDialog().apply {
                    arguments = bundle
                }.show(fm, tag)
            }
            R.id.action_search_discogs -> {
                val discogs = Intent(context, DiscogsSearchActivity::class.java)
                discogs.putExtra("EXTRA_QUERY", artistName)
                // The query is the plain artist name, and the result type is always artist.
                discogs.putExtra("EXTRA_RESULT_TYPE", "artist")
                startActivitySafely(context, discogs)
            }
            R.id.action_delete_artist_info -> {
                val viewModel = adapter.dataSource
                if (viewModel != null) {
                    val mutableArtist = MutableLiveData<Boolean>()
                    // The deletion is keyed by artistName alone, not by the whole Artist.
                    viewModel.viewModelScope.launch { viewModel.artistDeleteInfoAction(artistName, mutableArtist) }
                }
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
