/*
 * When run, pauses playback through MusicPlayer.pause; it holds no state.
 */
package app.ui.nowplaying;

import player.MusicPlayer;

public final class RefreshRunnable implements Runnable {
    @Override
    public final void run() {
        MusicPlayer.pause();
    }
}
