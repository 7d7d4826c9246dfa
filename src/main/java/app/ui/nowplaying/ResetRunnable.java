/*
 * When run, calls the static MusicPlayer.seekToPrevious; it holds no state.
 */
package app.ui.nowplaying;

import player.MusicPlayer;

public final class ResetRunnable implements Runnable {
    @Override
    public final void run() {
        MusicPlayer.INSTANCE.getClass();
        MusicPlayer.seekToPrevious();
    }
}
