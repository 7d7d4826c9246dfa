package app.ui.nowplaying;

import android.view.View;

import com.google.android.exoplayer2.Player;

import player.MusicPlayer;

/**
 * Cycles the repeat mode 0 to 2, 2 to 1, 1 to 0. Any other mode is left unchanged.
 */
public final class PlaybackToggleClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Player playbackEngine;
        MusicPlayer.INSTANCE.getClass();
        Player playbackEngine2 = MusicPlayer.exoPlayer;
        // With no player the mode is read as 0, but nothing can be set.
        int repeatMode = playbackEngine2 != null ? playbackEngine2.getRepeatMode() : 0;
        if (repeatMode != 0) {
            if (repeatMode != 1) {
                if (repeatMode != 2 || (playbackEngine = MusicPlayer.exoPlayer) == null) {
                    return;
                }
                playbackEngine.setRepeatMode(1);
                return;
            }
            Player playbackEngine3 = MusicPlayer.exoPlayer;
            if (playbackEngine3 != null) {
                playbackEngine3.setRepeatMode(0);
                return;
            }
            return;
        }
        Player playbackEngine4 = MusicPlayer.exoPlayer;
        if (playbackEngine4 != null) {
            playbackEngine4.setRepeatMode(2);
        }
    }
}
