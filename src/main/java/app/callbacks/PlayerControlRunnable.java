/*
 * Runnable that passes a we target to we.a when kind is 0; for any other kind it calls k() on a
 * StyledPlayerControlView target.
 */
package app.callbacks;

import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.inmobi.media.we;

public final class PlayerControlRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public PlayerControlRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                we.a((we) target);
                break;
            default:
                // Nonzero kinds need target to be a StyledPlayerControlView, or the cast throws
                // ClassCastException.
                StyledPlayerControlView view = (StyledPlayerControlView) target;
                float[] speeds;
                speeds = StyledPlayerControlView.r0;
                view.k();
                break;
        }
    }
}
