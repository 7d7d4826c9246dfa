/*
 * Same behaviour as ReloadTrackRunnable: each run calls MusicPlayer.skipToNext.
 */
package app.ui.nowplaying;

import player.MusicPlayer;

public final class ReloadTrackRunnable2 implements Runnable {
    @Override
    public final void run() {
        MusicPlayer.skipToNext();
    }
}
