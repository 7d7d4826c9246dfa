/*
 * Applies a Discogs search result to the song info activity's artwork and edit fields. A non-OK
 * result, missing data or an absent RESULT_DISCOGS_TAG extra returns early and leaves the screen
 * unchanged.
 */
package app.ui.songs2

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.menu.dispatch.getParcelableExtraCompat
import com.garrilin.ui.screens.songs.SongInfoActivity
import discogs.model.DiscogsResult

/**
 * A dedicated callback to handle returning from the Discogs search window.
 */
class SongInfoResultCallback(
    private val activity: SongInfoActivity
) : ActivityResultCallback<ActivityResult> {

    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return

        val metaData = result.data?.getParcelableExtraCompat(
            "RESULT_DISCOGS_TAG", DiscogsResult::class.java
        ) ?: return

        activity.run {
            // Update Artwork
            metaData.coverUrl?.let {
                // The artwork is reloaded only when a cover URL is present, with artworkUri
                // assigned before refreshArtwork runs.
                artworkUri = Uri.parse(it)
                refreshArtwork()
            }

            // Each setText runs only for a non-null field, so an empty string clears its field
            // while a null one leaves the typed text.
            metaData.comment?.let { viewBinding.commentInput.setText(it) }
            metaData.albumArtist?.let { viewBinding.albumInput.setText(it) }
            metaData.title?.let { viewBinding.titleInput.setText(it) }
            metaData.artist?.let { viewBinding.artistInput.setText(it) }
            metaData.genre?.let { viewBinding.lyricsInput.setText(it) }
            metaData.year?.let { viewBinding.urlInput.setText(it) }
            // A release carries no track number: pathInput keeps its text.
        }
    }
}
