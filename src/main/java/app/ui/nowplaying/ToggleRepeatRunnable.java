package app.ui.nowplaying;

import app.ui.picker.PlaybackEngine;

import player.MusicPlayer;

/**
 * Flips shuffle based on MusicPlayer's current state. Does nothing when there is no player.
 */
public final class ToggleRepeatRunnable implements Runnable {
    @Override
    public final void run() {
        MusicPlayer.INSTANCE.getClass();
        boolean enabled = !MusicPlayer.isShuffleEnabled();
        PlaybackEngine playbackEngine = MusicPlayer.exoPlayer;
        if (playbackEngine != null) {
            playbackEngine.setShuffleEnabled(enabled);
        }
    }
}
