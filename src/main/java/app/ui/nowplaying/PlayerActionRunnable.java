package app.ui.nowplaying;

import app.util.DialogActions;

/**
 * kind 0 opens the equalizer, kind 1 and all others call static helpers. target's type must match
 * kind, or the cast throws.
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
                DialogActions.showEqualizer(((NowPlayingFragment2) this.target).getActivity());
                return;
            case 1:
                com.applovin.impl.adview.a_2.q((com.applovin.impl.adview.a_2) this.target);
                return;
            default:
                com.applovin.impl.sdk.d_2.c((com.applovin.impl.sdk.d_2) this.target);
                return;
        }
    }
}
