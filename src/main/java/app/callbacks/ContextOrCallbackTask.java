/*
 * Deferred single-target action. Kind 0 passes the target as a Context to Ya.a, and any other kind
 * completes the target as a Completable with a null result.
 */
package app.callbacks;

import listeners.Completable;

import android.content.Context;

import com.inmobi.media.Ya;

public final class ContextOrCallbackTask implements Runnable {
    public final Object target;
    public final int kind;

    public ContextOrCallbackTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Ya.a((Context) target);
                break;
            default:
                ((Completable) target).complete(null);
                break;
        }
    }
}
