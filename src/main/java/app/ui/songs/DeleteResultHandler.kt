/*
 * Reports the outcome of deleting one song, given as a nullable Exception where null means
 * success. Success clears fragment.currentSong, asks for a song-list refresh and shows a toast.
 * Only a recoverable security exception sets currentSong to this song and launches the system
 * consent request through the fragment's intentSenderLauncher. Other failures end in a toast,
 * either a fixed string or the exception's errorMessage.
 */
package app.ui.songs

import android.app.PendingIntent
import android.app.RecoverableSecurityException
import android.content.IntentSender
import android.os.Build
import androidx.activity.result.IntentSenderRequest
import app.config.FragmentUtils.baseActivity
import app.library.SongNotFoundException
import app.menu.dispatch.sendRefreshSongList
import app.menu.dispatch.showToast
import app.menu.dispatch.showToastRes
import app.model.Song
import app.storage.StoragePermissionDeniedException
import app.util.Logger2
import com.garrilin.R

class DeleteResultHandler constructor(
    private val fragment: BaseSongsFragment,
    private val song: Song
) : (Exception?) -> Unit {

    override fun invoke(e: Exception?) {
        if (e == null) {
            /* deletion successful */
            fragment.currentSong = null
            fragment.context?.sendRefreshSongList()
            fragment.context?.showToastRes(R.string.msg_song_deleted)
        } else if (e is SecurityException) {
            // RecoverableSecurityException exists only from API 29 (Q), so the version check must
            // come before the type test; on older versions every SecurityException falls to the
            // generic failure toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && e is RecoverableSecurityException) {
                try {
                    // re-request permission to delete here
                    fragment.currentSong = song // set current song for later
                    val intentSender: IntentSender =
                        e.userAction.actionIntent.intentSender
                    val intentSenderRequest = IntentSenderRequest.Builder(intentSender).build()
                    fragment.intentSenderLauncher.launch(intentSenderRequest)
                } catch (exception: PendingIntent.CanceledException) {
                    Logger2.logException(exception)
                }
            } else {
                Logger2.logException(e)
                fragment.context?.showToastRes(R.string.msg_could_not_delete_song)
            }
        } else if (e is StoragePermissionDeniedException) {
            fragment.currentSong = null
            // A null errorMessage shows no toast at all, unlike the fallback branch below.
            e.errorMessage?.let {
                fragment.context?.let { context ->
                    context.showToast(it)
                }
            }
        } else if (e is SongNotFoundException) {
            fragment.currentSong = null
            fragment.context?.let { context ->
                context.showToast(
                    e.errorMessage
                )
            }
        } else {
            fragment.currentSong = null
            fragment.context?.showToastRes(R.string.msg_could_not_delete_song)
        }
        // Runs after every branch, including the one that has just launched the consent request.
        fragment.baseActivity?.dismissLoadingDialog()
    }

}
