package app.callbacks;

import player.MusicPlayer;

/**
 * Holds no target. Kind 0 does nothing, and every other kind calls seekToPrevious on the player.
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
                return;
            default:
                MusicPlayer.seekToPrevious();
                return;
        }
    }
}
