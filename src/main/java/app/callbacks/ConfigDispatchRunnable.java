/*
 * Runnable that sends target to j5_2.a as a Y3_2 when kind is 0, and to the static v1_2.M as a
 * v1_2 for any other kind.
 */
package app.callbacks;

import com.inmobi.media.j5_2;

public final class ConfigDispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ConfigDispatchRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                j5_2.a((com.inmobi.media.Y3_2) target);
                break;
            default:
                com.applovin.impl.v1_2.M((com.applovin.impl.v1_2) target);
                break;
        }
    }
}
