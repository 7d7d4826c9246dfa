package app.ui.nowplaying;

import app.util.DialogActions;

/**
 * kind 0 opens the equalizer; other kinds do nothing. target must be a NowPlayingFragment2 for
 * kind 0, or the cast throws.
 */
public final class PlayerActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public PlayerActionRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DialogActions.INSTANCE.showEqualizer(((NowPlayingFragment2) this.target).getActivity());
                return;
            default:
                return;
        }
    }
}
