/*
 * Starts the playlist song screen when this runnable runs. It reads the context from the given
 * view. The companion's startActivityWithLog writes a debug log entry, then starts any intent that
 * is not null.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import app.model.Playlist
import com.safedk.android.utils.Logger
import com.garrilin.ui.screens.playlist.PlaylistSongActivity

/**
 * The private primary constructor ties mode to payload type: 0 always carries a Playlist.
 */
class ActivityLaunchRunnable private constructor(val mode: Int, val view: View, val payload: Any) :
    Runnable {
    /**
     * This is the only public way to build the runnable, and it always selects mode 0, so the
     * payload is always a Playlist.
     */
    constructor(view: View, playlist: Playlist) : this(0, view, playlist)

    override fun run() {
        when (mode) {
            0 -> {
                // The cast picks the typed putExtra overload below, and with mode 0 it cannot
                // fail.
                payload as Playlist
                // If the view yields no context, nothing is launched and no error is raised.
                view.context?.let { context ->
                    startActivityWithLog(
                        context,
                        Intent(context, PlaylistSongActivity::class.java)
                            .putExtra("EXTRA_PLAYLIST", payload)
                    )
                }
            }
        }
    }

    companion object {
        // Logs the call before starting the activity; a null intent is ignored.
        @JvmStatic
        fun startActivityWithLog(context: Context, intent: Intent?) {
            // The log entry is written before the null check, so it appears even when no activity
            // starts.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
