package app.callbacks;

import app.ui.nowplaying.BaseNowPlayingFragment;

import com.inmobi.media.P0_2;
import com.inmobi.media.S0_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * kind 0 forwards target and argument to P0_2.b. Any other kind sets argument as target's queue.
 */
public final class PairedDispatchTask implements Runnable {
    public final Object target;
    public final Object argument;

    public final int kind;

    public PairedDispatchTask(final int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // The casts assume the kind given at construction. A mismatched pair throws
        // ClassCastException on run.
        switch (kind) {
            case 0:
                P0_2.b((S0_2) target, (WeakReference) argument);
                break;
            default:
                ((BaseNowPlayingFragment) target).setQueue((ArrayList) argument);
                break;
        }
    }
}
