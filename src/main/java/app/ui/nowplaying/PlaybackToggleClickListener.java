/*
 * Cycles the ExoPlayer repeat mode on each click: OFF becomes ALL, ALL becomes ONE, and ONE
 * becomes OFF. A null MusicPlayer.exoPlayer is read as OFF and nothing is set. The player is read
 * again before each set, so each branch repeats the null check.
 */
package app.ui.nowplaying;

import android.view.View;

import com.google.android.exoplayer2.Player;

import player.MusicPlayer;

public final class PlaybackToggleClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        Player playbackEngine;
        Player playbackEngine2 = MusicPlayer.exoPlayer;
        int repeatMode = playbackEngine2 != null ? playbackEngine2.getRepeatMode() : Player.REPEAT_MODE_OFF;
        if (repeatMode != Player.REPEAT_MODE_OFF) {
            if (repeatMode != Player.REPEAT_MODE_ONE) {
                // Any other mode value leaves the player unchanged.
                if (repeatMode != Player.REPEAT_MODE_ALL || (playbackEngine = MusicPlayer.exoPlayer) == null) {
                    return;
                }
                playbackEngine.setRepeatMode(Player.REPEAT_MODE_ONE);
                return;
            }
            Player playbackEngine3 = MusicPlayer.exoPlayer;
            if (playbackEngine3 != null) {
                playbackEngine3.setRepeatMode(Player.REPEAT_MODE_OFF);
                return;
            }
            return;
        }
        Player playbackEngine4 = MusicPlayer.exoPlayer;
        if (playbackEngine4 != null) {
            playbackEngine4.setRepeatMode(Player.REPEAT_MODE_ALL);
        }
    }
}
