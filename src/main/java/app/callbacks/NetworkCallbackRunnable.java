/*
 * Runnable that passes target as an android.net.Network to r3_2.b when kind is 0, and as a z0_2 to
 * the static z0_2.d otherwise.
 */
package app.callbacks;

import android.net.Network;

public final class NetworkCallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public NetworkCallbackRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                com.inmobi.media.r3_2.b((Network) target);
                break;
            default:
                com.applovin.impl.z0_2.d((com.applovin.impl.z0_2) target);
                break;
        }
    }
}
