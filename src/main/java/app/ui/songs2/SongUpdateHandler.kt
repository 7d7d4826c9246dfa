/*
 * Handles the outcome of saving a song's tags in SongInfoActivity, where null means success and
 * anything else is an error. On success it may queue a sync upload, sends the metadata update,
 * logs an analytics event and closes the screen. A RecoverableSecurityException on Android 10 or
 * later becomes a permission request through the activity's intent sender launcher. Every non-null
 * exception is logged, and every outcome except success or a launched request ends with a
 * cannot-save toast.
 */
package app.ui.songs2

import android.app.RecoverableSecurityException
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import androidx.activity.result.IntentSenderRequest
import com.google.firebase.analytics.FirebaseAnalytics
import app.menu.dispatch.sendUpdateMetadata
import app.menu.dispatch.showToastRes
import app.util.Logger2
import com.garrilin.R
import com.garrilin.source.sync.FileSyncService
import com.garrilin.ui.screens.songs.SongInfoActivity

/**
 * Handle result from song file save attempt
 */
internal class SongUpdateHandler(private val activity: SongInfoActivity) : (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        activity.dismissLoadingDialog()
        // Starts as true, so any path that does not clear it ends with the cannot-save toast.
        var hasError = true
        if (e == null) {
            // The upload is queued only when the activity's saveAndUpload flag is set.
            if (activity.saveAndUpload) {
                FileSyncService.Launcher.enqueueSong(
                    activity,
                    activity.song,
                    activity.buildAudioTag()
                    , activity.artworkUri,
                    activity.removeArtwork
                )
            }
            activity.sendUpdateMetadata(activity.song)
            activity.showToastRes(R.string.file_info_updated)
            val itemId = activity.song.sourceId
            val saveAndUpload = activity.saveAndUpload
            val bundle = Bundle()
            bundle.putString("source_id", itemId)
            bundle.putBoolean("save_and_upload", saveAndUpload)
            try {
                FirebaseAnalytics.getInstance(activity).logEvent(
                    "edit_song_tag", bundle
                )
            } catch (ignored: Exception) {
                // analytics failures are ignored
            }
            activity.finish()
            hasError = false
        } else if (e is SecurityException) {
            // RecoverableSecurityException exists from SDK 29 on; a plain SecurityException, or
            // any exception on older versions, stays an error.
            if (Build.VERSION.SDK_INT >= 29 && e is RecoverableSecurityException) {
                val intentSender: IntentSender = e.getUserAction()
                    .actionIntent.intentSender
                val intentSenderRequest: IntentSenderRequest =
                    IntentSenderRequest.Builder(intentSender).build()
                activity.intentSenderLauncher.launch(
                    intentSenderRequest
                )
                // No failure toast is shown while the user is asked to grant access, though the
                // exception is still logged below.
                hasError = false
            }
        }
        if (e != null) {
            Logger2.logError("SongInfoActivity", e)
        }
        if (hasError) {
            activity.showToastRes(R.string.cannot_save_tags)
        }
    }
}
