/*
 * Applies a Discogs lookup result returned from another screen to the album editor. When the
 * result is OK, it reads a DiscogsResult parcelable from the returned intent and copies each
 * non-null field into the activity's cover state and text inputs. The target is cast to
 * AlbumInfoActivity, so any other object throws a ClassCastException.
 */
package app.ui.album

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import discogs.model.DiscogsResult
import app.menu.dispatch.getParcelableExtraCompat
import com.garrilin.ui.screens.album.AlbumInfoActivity

class AlbumInfoResultCallback(private val target: Any) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(data: ActivityResult) {
        val activity: AlbumInfoActivity = target as AlbumInfoActivity
        val result: ActivityResult = data
        // -1 is Activity.RESULT_OK; a cancelled or other result leaves the screen unchanged.
        if (result.resultCode == -1) {
            val intent: Intent? = result.data
            val discogsResult: DiscogsResult? =
                if (intent != null) intent.getParcelableExtraCompat(
                    "RESULT_DISCOGS_TAG",
                    DiscogsResult::class.java
                ) else null
            if (discogsResult != null) {
                if (discogsResult.coverUrl != null) {
                    // The new cover URI is stored on the activity first, and loadArtwork is called
                    // after it.
                    activity.coverUri = Uri.parse(discogsResult.coverUrl)
                    activity.loadArtwork()
                }
                if (discogsResult.artist != null) {
                    activity.viewBinding.artistInput.setText(discogsResult.artist)
                }
                if (discogsResult.title != null) {
                    activity.viewBinding.titleInput.setText(discogsResult.title)
                }
                // Both artist and albumArtist write artistInput, and albumArtist is applied later,
                // so it wins when both are present.
                if (discogsResult.albumArtist != null) {
                    activity.viewBinding.artistInput.setText(discogsResult.albumArtist)
                }
                if (discogsResult.year != null) {
                    activity.viewBinding.descriptionInput.setText(discogsResult.year)
                }
            }
        }
    }
}
