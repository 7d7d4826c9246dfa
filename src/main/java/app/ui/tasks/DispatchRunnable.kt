package app.ui.tasks

import android.webkit.WebView
import app.ui.nowplaying.NowPlayingFragment2
import app.util.AppUtil
import com.applovin.impl.adview.a_2
import player.MusicPlayer

/**
 * Immutable runnable wrapping a target and a task identifier.
 */
class DispatchRunnable(
    val target: Any,
    val kind: Int
) : Runnable {

    override fun run() {
        // kind decides how target is cast, so a target of the wrong type for its kind throws
        // ClassCastException here.
        when (kind) {
            0 -> {
                val host = target as DeferredTaskHost
                host.runDeferred()
            }
            1 -> {
                val fragment = target as NowPlayingFragment2
                val track = MusicPlayer.getCurrentSong()
                // Searches only while a track is playing and the fragment is still attached,
                // because requireContext throws once it is detached.
                if (track != null && fragment.isAdded) {
                    AppUtil.searchOnYoutube(fragment.requireContext(), track)
                }
            }
            else -> {
                // Any kind other than 0 or 1 treats target as a WebView.
                val webView = target as WebView
                a_2.d(webView)
            }
        }
    }

}
