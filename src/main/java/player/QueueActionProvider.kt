/*
 * Shows shuffle as a media session custom action. onCustomAction flips the player's shuffle mode,
 * and getCustomAction reads that mode to pick the button's label and icon.
 */
package player

import android.content.Context
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import com.garrilin.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector

/**
 * The media session's shuffle toggle for the queue (controllers such as Android Auto have no
 * shuffle button of their own).
 */
class QueueActionProvider(private val context: Context) : MediaSessionConnector.CustomActionProvider {

    override fun getCustomAction(player: Player): PlaybackStateCompat.CustomAction? {
        // An empty queue shows no shuffle button at all.
        if (player.mediaItemCount == 0) return null
        // The label names the state a press switches to, so with shuffle on the button reads
        // shuffle_off.
        return if (player.shuffleModeEnabled) {
            PlaybackStateCompat.CustomAction.Builder(
                ACTION_SHUFFLE, context.getString(R.string.shuffle_off), R.drawable.ic_shuffle_on
            ).build()
        } else {
            PlaybackStateCompat.CustomAction.Builder(
                ACTION_SHUFFLE, context.getString(R.string.shuffle_on), R.drawable.ic_shuffle_off
            ).build()
        }
    }

    override fun onCustomAction(player: Player, action: String, extras: Bundle?) {
        player.shuffleModeEnabled = !player.shuffleModeEnabled
    }

    private companion object {
        const val ACTION_SHUFFLE = "com.garrilin.session.shuffle"
    }
}
