/*
 * Stores a fragment and a list until run, when the casts happen, so a wrong type surfaces as
 * ClassCastException then, not at construction.
 */
package app.callbacks;

import app.ui.nowplaying.BaseNowPlayingFragment;

import java.util.ArrayList;

/**
 * kind 0 does nothing. Any other kind sets argument as target's queue.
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
        switch (kind) {
            case 0:
                // For kind 0 neither field is read, so target and argument may be null or of any
                // type.
                break;
            default:
                ((BaseNowPlayingFragment) target).setQueue((ArrayList) argument);
                break;
        }
    }
}
