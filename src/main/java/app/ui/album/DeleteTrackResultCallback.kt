/*
 * Handles the outcome of writing one track's tags. On success, it queues a file sync, removes the
 * track from the pending list, and either finishes or calls saveChanges again. On Android Q and
 * later, a recoverable security failure asks the user for write access through an intent sender.
 * Any other failure hides the loading dialog and shows an error toast.
 */
package app.ui.album

import android.app.RecoverableSecurityException
import android.content.IntentSender
import android.os.Build
import androidx.activity.result.IntentSenderRequest
import app.menu.dispatch.sendUpdateMetadata
import app.menu.dispatch.showToastRes
import app.model.Song
import app.util.Logger2
import com.garrilin.R
import com.garrilin.source.sync.FileSyncService
import com.garrilin.ui.screens.album.AlbumInfoActivity

class DeleteTrackResultCallback(
    private val activity: AlbumInfoActivity,
    private val track: Song
) : Function1<Exception?, Unit> {

    override operator fun invoke(e: Exception?) {
        // This is the activity's own list, so removing the track here changes the state that
        // saveChanges and the emptiness check see.
        val pendingTracks: ArrayList<Song> = activity.pendingTracks
        val coverUri = activity.coverUri
        val hasCustomCover: Boolean = activity.hasCustomCover

        // Set when the failure can't be resolved by asking the user for permission
        var flag = false

        if (e == null) {
            val metadata = activity.buildAudioTag()
            FileSyncService.Launcher.enqueueSong(activity, track, metadata, coverUri, hasCustomCover)
            pendingTracks.remove(track)
            activity.sendUpdateMetadata(track)

            // After the last pending track succeeds, the screen confirms and closes; while tracks
            // remain in the list, saveChanges is called again.
            if (pendingTracks.isEmpty()) {
                activity.showToastRes(R.string.metadata_updated)
                activity.finish()
            } else {
                activity.saveChanges()
            }

        } else if (e is SecurityException
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && e is RecoverableSecurityException
        ) {
            // flag stays false on this path, so the loading dialog is left open while the system
            // permission prompt is shown.
            val intentSender: IntentSender = e.getUserAction().getActionIntent().getIntentSender()
            val intentSenderRequest: IntentSenderRequest =
                IntentSenderRequest.Builder(intentSender).build()
            activity.intentSenderLauncher.launch(intentSenderRequest)
        } else {
            flag = true
        }

        // Every non-null error is logged, including the recoverable one that only triggers the
        // prompt.
        if (e != null) {
            Logger2.logError("AlbumInfoActivity", e)
        }

        if (flag) {
            activity.dismissLoadingDialog()
            activity.showToastRes(R.string.failed_toast)
        }
    }
}
