/*
 * Carries out a bottom-sheet menu choice for one song. The actions are view-model calls for
 * favorites, blacklist, playlist, offline copies and ringtone; MusicPlayer queue edits; child
 * dialogs; confirmation alerts whose positive buttons carry DeleteSongListener or
 * RemoveSongListener; and activities for song info, album, artist and system settings. The
 * listener holds the fragment, the song and the song's list position. Position is used only by the
 * play-next and remove-from-queue actions, where it serves as a player queue index. Nothing runs
 * once the fragment is detached, because most branches need its context, activity or view
 * lifecycle.
 */
package app.ui.songs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.garrilin.R
import com.garrilin.source.downloader.SPDownloadService
import com.garrilin.source.sync.FileSyncService
import com.garrilin.ui.screens.album.AlbumSongsActivity
import com.garrilin.ui.screens.artist.ArtistSongsActivity
import com.garrilin.ui.screens.songs.SongInfoActivity
import app.dialogs.SelectPlaylistDialog
import app.dialogs.RenameDialogFragment
import app.menu.BottomSheetMenuDialog
import app.menu.dispatch.showToastRes
import app.model.Album
import app.model.Artist
import app.model.ArtworkSource
import app.model.Song
import app.util.AppUtil
import app.util.DialogActions
import app.util.SettingsStore
import player.MusicPlayer
import music.requests.MediaRequest

/**
 * Handles the clicks on the items of a song's bottom sheet menu.
 *
 * @property fragment fragment showing the song
 * @property position position of the song in the list
 * @property song song the menu was opened for
 */
class SongMenuListener constructor(
    private val fragment: BaseSongsFragment,
    private val position: Int,
    private val song: Song
) : BottomSheetMenuDialog.ItemClickListener {

    override fun onItemClick(item: MenuItem) {
        // The isAdded check guards the requireContext and requireActivity calls below, which throw
        // when the fragment is not attached.
        if (!fragment.isAdded) return
        when (item.itemId) {
            R.id.action_delete_from_blacklist -> {
                // remove from blacklist
                fragment.viewModel.removeFromBlacklist(song)
            }
            R.id.action_delete_from_favorite_playlist -> {   // remove from favorites
                fragment.viewModel.removeFromFavorites(song)

                fragment.context?.showToastRes(
                    R.string.msg_removed_from_favorites
                )
            }
            R.id.action_add_to_favorite_playlist -> {   // add to favorites playlist
                fragment.viewModel.addToFavorites(song)

                fragment.context?.showToastRes(
                    R.string.msg_added_to_favorites
                )
            }
            R.id.action_blacklist -> {  // add to blacklist
                fragment.viewModel.addToBlacklist(song)
            }
            R.id.action_add_to_playlist -> { // add song to playlist
                if (!fragment.isAdded) {
                    return
                }
                fragment.childFragmentManager.let { fragmentManager ->
                    val f = fragmentManager
                        .findFragmentByTag("SelectPlaylistFragment")
                    // A fragment already registered under this tag means the dialog is showing, so
                    // a repeated tap does not open a second one.
                    if (f != null) {
                        return
                    }
                    // The song travels in the dialog's arguments under the EXTRA_SONG key, which
                    // requires Song to be Parcelable.
                    val args = Bundle()
                    args.putParcelable(
                        "EXTRA_SONG",
                        song
                    )
                    val addToPlaylistDialogFragment =
                        SelectPlaylistDialog()
                    addToPlaylistDialogFragment.arguments = args
                    addToPlaylistDialogFragment.show(
                        fragmentManager,
                        "SelectPlaylistFragment"
                    )
                }
            }
            R.id.action_add_to_now_playing -> { // add song to now playing queue
                // A null position, not the list position, leaves the insertion point to
                // MusicPlayer, unlike play-next below.
                MusicPlayer.addSongsToQueue(position = null, songs = arrayListOf(song))
            }
            R.id.action_bookmark -> { // add bookmark
                DialogActions.showSongBookmark(
                    fragment,
                    song
                )
            }
            R.id.action_delete -> { // delete song from device
                // Deletion cannot be undone, so it waits for confirmation. Only the positive
                // button's DeleteSongListener performs it, and the null negative listener just
                // dismisses the dialog.
                val alertDialogBuilder = AlertDialog.Builder(
                    fragment
                        .requireActivity()
                )
                alertDialogBuilder.setTitle(
                    R.string.dialog_warning_can_not_undo
                )
                // The song's displayTitle is formatted into the warning text.
                alertDialogBuilder.setMessage(
                    fragment.requireContext()
                        .getString(
                            R.string
                                .dialog_warning_can_not_undo_desc,
                            song.displayTitle
                        )
                )
                alertDialogBuilder
                    .setPositiveButton(
                        R.string.delete,
                        DeleteSongListener(fragment, song)
                    )
                alertDialogBuilder.setNegativeButton(
                    R.string.cancel,
                    null
                )

                alertDialogBuilder
                    .create()
                    .show()
            }
            R.id.action_download -> {  // download song
                SPDownloadService.enqueueSong(
                    context = fragment.requireContext(),
                    song = song
                )
            }
            R.id.action_youtube_song -> { // search song on YouTube
                AppUtil.searchOnYoutube(fragment.requireContext(), song)
            }
            R.id.action_share_media -> { // share song file
                // The file is shared by its fileUri, not as the Song object.
                AppUtil.shareAudio(fragment.requireContext(), song.fileUri)

            }
            R.id.action_set_ringtone -> { // set song as ringtone
                // Without the write-settings permission this opens the system screen to grant it.
                if (Settings.System.canWrite(fragment.requireContext())) {
                    fragment.viewModel.setAsRingtone(song)
                } else {
                    // The package: URI opens the write-settings screen for this app; setAsRingtone
                    // is not called on this path.
                    fragment.startActivity(
                        Intent(
                            Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + fragment.requireContext().packageName)
                        )
                    )
                }
            }
            R.id.action_show_song_info -> { // show song info
                fragment.requireContext().let { context ->
                    SongInfoActivity.start(
                        context,
                        song
                    )
                }
            }
            R.id.action_sync -> { // enable sync offline status for song
                // The toast appears before the request is sent, so it confirms the request, not
                // its completion.
                fragment.context?.showToastRes(
                    R.string.msg_action_kept_offline
                )
                // The song is named by its id converted to a string, in a single-element list.
                FileSyncService.Launcher.sendRequest(
                    fragment.context,
                    MediaRequest.Retrieve(
                        false,
                        null,
                        listOf(song.id.toString()),
                        true
                    )
                )
            }
            R.id.action_delete_offline -> { // remove offline copy of song
                fragment.viewModel.removeOffline(song)
            }
            R.id.action_remove_from_library -> { // ask before removing song
                // Removal from the library also waits for confirmation; RemoveSongListener runs
                // only on the positive button.
                AlertDialog.Builder(fragment.requireContext())
                    .setMessage(
                        fragment.getString(
                            R.string.dialog_remove_from_library_desc,
                            song.displayTitle
                        )
                    )
                    .setPositiveButton(
                        R.string.remove,
                        RemoveSongListener(fragment, song)
                    )
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            R.id.action_play_song_next -> { // play song at position+1 in the queue
                // When the adapter allows swiping, position is taken as a queue index, and the
                // existing entry is moved instead of a copy being added.
                if(fragment.adapter.swipeEnabled) {
                    // nextMediaItemIndex is -1 when there is no next item, and a missing player is
                    // also mapped to -1.
                    val currentQueuePosition = MusicPlayer.exoPlayer
                        ?.nextMediaItemIndex ?: -1
                    MusicPlayer.moveSong(
                        from = position,
                        to = if(
                            currentQueuePosition >= 0
                            && currentQueuePosition <= position
                        ) {
                            // The next index is the target only when it is not after the song. For
                            // example, with current 2, next 3 and the song at 7, the song moves to
                            // 3. A song at 1 fails the check and moves to currentWindowIndex 2,
                            // which pushes the current song back to 1 and leaves this one playing
                            // next.
                            currentQueuePosition
                        } else {
                            MusicPlayer.currentWindowIndex
                        }
                    )
                } else {
                    // Outside the queue, the song is inserted after the current one; -1 (no player,
                    // or the current song is the last) appends it.
                    MusicPlayer.addSongsToQueue(
                        position = MusicPlayer.exoPlayer?.let {
                            // For example, current index 4 of 10 items inserts at 5, while current
                            // 9 of 10 gives -1.
                            if (it.currentMediaItemIndex + 1 < it.mediaItemCount) it.currentMediaItemIndex + 1 else -1
                        } ?: -1,
                        songs = arrayListOf(song)
                    )
                }
            }
            R.id.action_remove_from_queue -> { //remove song from queue on this position
                // The adapter position is used directly as the queue index to remove.
                MusicPlayer.removeSongAt(index = position)
            }
            R.id.action_remove_from_playlist -> { // remove from playlist
                // Needs fragment.playlist to be set. The result goes to ActionCallback, which
                // reloads the songs whatever the Boolean is.
                fragment.viewModel.removeFromPlaylist(
                    fragment.playlist!!.id,
                    song
                ).observe(
                    fragment.viewLifecycleOwner,
                    Observer(ActionCallback(fragment))
                )
            }
            R.id.action_rename -> { // show rename dialog
                if (!fragment.isAdded) {
                    return
                }
                fragment.childFragmentManager.let { fragmentManager ->
                    val f = fragmentManager
                        .findFragmentByTag("RenameFragment")
                    // This is the same duplicate-dialog guard as the playlist dialog, under the
                    // RenameFragment tag; the song is passed under ARG_SONG.
                    if (f != null) {
                        return
                    }
                    val args = Bundle()
                    args.putParcelable(
                        "ARG_SONG",
                        song
                    )
                    val renameDialogFragment =
                        RenameDialogFragment()
                    renameDialogFragment.arguments = args
                    renameDialogFragment.show(
                        fragmentManager,
                        "RenameFragment"
                    )
                }
            }
            R.id.action_view_album -> { // View song album
                song.let { mSong ->
                    val displayName = mSong.albumName
                    // The Album is built on the spot from the song's fields, with the album name
                    // in both of the first two parameters. It is handed to AlbumSongsActivity as
                    // the EXTRA_ALBUM extra.
                    val album = Album(
                        displayName,
                        displayName,
                        mSong.artistName,
                        mSong.albumArtistName,
                        mSong.year,
                        -1,
                        mSong.getThumbnailUri(),
                        false,
                        false,
                        false
                    )

                    // Using context rather than requireContext means a missing context skips the
                    // launch without throwing.
                    fragment.context?.let { context ->
                        context.startActivity(
                            Intent(context, AlbumSongsActivity::class.java).putExtra("EXTRA_ALBUM", album)
                        )
                    }
                }
            }
            R.id.action_view_artist -> { //View song artist
                song.let { mSong ->
                    fragment.context?.let { context ->
                        val displayArtist = (SettingsStore.preferences
                            ?.getString("display_artist_type", "0")
                            ?.toIntOrNull() ?: 0) == 0

                        val mArtistName = if (displayArtist) mSong.artistName
                        else mSong.albumArtistName

                        // As with the album, the Artist is assembled from the song, with the
                        // chosen name in both leading parameters and the song's thumbnail. It is
                        // passed to ArtistSongsActivity as EXTRA_ARTIST.
                        val artist = Artist(
                            mArtistName,
                            mArtistName,
                            null,
                            song.getThumbnailUri(),
                            0,
                            0,
                            false,
                            false,
                            false
                        )

                        context.startActivity(
                            Intent(context, ArtistSongsActivity::class.java).putExtra("EXTRA_ARTIST", artist)
                        )
                    }
                }
            }
            else -> {
            }
        }
    }
}
