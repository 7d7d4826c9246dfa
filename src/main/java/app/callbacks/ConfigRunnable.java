package app.callbacks;

import player.MusicPlayer;

/**
 * Holds no target. Kind 0 calls O2_2.a, and every other kind calls seekToPrevious on the player.
 */
public final class ConfigRunnable implements Runnable {

    public final int kind;

    public ConfigRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                com.inmobi.media.O2_2.a();
                return;
            default:
                MusicPlayer.INSTANCE.getClass();
                MusicPlayer.seekToPrevious();
                return;
        }
    }
}
