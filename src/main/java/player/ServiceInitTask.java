/*
 * Runnable that pauses playback by calling MusicPlayer.pause when run.
 */
package player;

public final class ServiceInitTask implements Runnable {

    @Override
    public final void run() {
        MusicPlayer.pause();
    }
}
