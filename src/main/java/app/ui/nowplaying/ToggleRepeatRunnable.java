/*
 * Inverts the player's shuffle flag read from MusicPlayer.isShuffleEnabled. When exoPlayer is
 * null, the new value is computed but not applied.
 */
package app.ui.nowplaying;

import com.google.android.exoplayer2.Player;

import player.MusicPlayer;

public final class ToggleRepeatRunnable implements Runnable {
    @Override
    public final void run() {
        boolean enabled = !MusicPlayer.isShuffleEnabled();
        Player playbackEngine = MusicPlayer.exoPlayer;
        if (playbackEngine != null) {
            playbackEngine.setShuffleModeEnabled(enabled);
        }
    }
}
