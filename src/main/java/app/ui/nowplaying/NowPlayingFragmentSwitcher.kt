/*
 * Ensures R.id.fragment_container holds the now-playing fragment chosen by the "now_playing_style"
 * preference. Styles 1 to 5 map to five fragment classes; an unknown value or missing preferences
 * fall back to NowPlayingFragment. A matching fragment whose controls use the current
 * MusicPlayer.exoPlayer is left in place. Otherwise a new fragment gets a "show_lyrics_button"
 * argument and replaces the container's content.
 */
package app.ui.nowplaying

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.songs.BaseActivity
import app.util.SettingsStore
import com.garrilin.R
import player.MusicPlayer

object NowPlayingFragmentSwitcher {
    fun showNowPlayingFragment(activity: BaseActivity, hasSecondaryLyricsFragment: Boolean) {
        val f = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (f != null) {
            val style =
                SettingsStore.preferences?.getInt(
                    "now_playing_style",
                    1
                ) ?: 1
            // For example, style 3 with a QueueFragment shown matches, but style 3 with a
            // NowPlayingFragment does not. A value outside 1..5 never matches, so it replaces the
            // fragment on every call.
            val isCorrectTheme =
                style == 1 && f is NowPlayingFragment ||
                        style == 2 && f is PlayerSheetFragment ||
                        style == 3 && f is QueueFragment ||
                        style == 4 && f is CompactPlayerFragment ||
                        style == 5 && f is NowPlayingFragment2
            if (isCorrectTheme) {
                // The shown fragment is kept unless its controls are bound to another player
                val queueFragOutdated = f is BaseNowPlayingFragment
                        && f.getViews()?.playerControls?.player != MusicPlayer.exoPlayer
                if (!queueFragOutdated) return
            }
        }
        val style =
            SettingsStore.preferences?.getInt("now_playing_style", 1) ?: 1
        val nfragment: Fragment = when (style) {
            1 -> NowPlayingFragment()
            2 -> PlayerSheetFragment()
            3 -> QueueFragment()
            4 -> CompactPlayerFragment()
            5 -> NowPlayingFragment2()
            else -> NowPlayingFragment()
        }
        val args = Bundle().apply {
            putBoolean("show_lyrics_button", hasSecondaryLyricsFragment)
        }
        nfragment.arguments = args
        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, nfragment)
        // commit() schedules the transaction rather than running it immediately.
        fragmentTransaction.commit()
    }
}
