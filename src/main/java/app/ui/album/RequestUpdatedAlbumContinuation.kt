/*
 * Rebinds the album editor to an updated Album while the loading dialog is shown. It refreshes the
 * title, labels, inputs, artwork and button listeners. It then reloads the album's tracks into
 * activity.tracks and refills pendingTracks from them. Finally it shows a hint with the track
 * count and dismisses the dialog.
 */
package app.ui.album

import android.view.View
import android.widget.TextView
import app.adapter.AlbumClickListener
import app.model.Album
import app.model.Song
import com.garrilin.R
import com.garrilin.ui.screens.album.AlbumInfoActivity

internal suspend fun RequestUpdatedAlbumContinuation(activity: AlbumInfoActivity, updatedAlbum: Album) {
    val pendingTracks: ArrayList<Song> = activity.pendingTracks
    activity.showLoadingDialog()
    activity.album = updatedAlbum
    activity.title = updatedAlbum.getDisplayAlbumName()
    val binding = activity.viewBinding
    binding.artistLabel.text = updatedAlbum.artistName
    binding.titleLabel.text = updatedAlbum.getDisplayAlbumName()
    binding.titleInput.setText(updatedAlbum.albumName)
    binding.artistInput.setText(updatedAlbum.albumArtist)
    binding.descriptionInput.setText(updatedAlbum.year)
    activity.loadArtwork()
    binding.clearButton.setOnClickListener(AlbumClickListener(activity, 1))
    binding.pickCoverButton.setOnClickListener(
        PickCoverClickListener(
            activity
        )
    )
    binding.backButton.setOnClickListener(BackClickListener(activity))
    // The save button here opens the Discogs search screen, using the album name and artist as the
    // query.
    binding.saveButton.setOnClickListener(
        DiscogsSearchClickListener(activity)
    )
    val album: Album = activity.album
    // activity.album was just set to updatedAlbum, so the tracks are loaded from the new album.
    activity.tracks = album.create(activity.applicationContext, null, false)
    // Clearing first makes pendingTracks hold exactly the freshly loaded tracks, with none left
    // over; the delete callback then removes one track per success.
    pendingTracks.clear()
    pendingTracks.addAll(activity.tracks)
    val resultBinding = activity.viewBinding
    resultBinding.hintView.visibility = View.VISIBLE
    val hintView: TextView = resultBinding.hintView
    val trackCount: Int = activity.tracks.size
    // For example, 12 loaded tracks format edittag_hint with 12.
    hintView.text = activity.getString(R.string.edittag_hint, trackCount)
    activity.dismissLoadingDialog()
}
