/*
 * Runnable that hands its target to V8_2.A when kind is 0 and to the AppLovin ad view a_2.k for
 * any other kind, casting target to the matching type first.
 */
package app.callbacks;

import com.applovin.impl.adview.a_2;
import com.inmobi.media.V8_2;

public final class AdViewDisposeRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public AdViewDisposeRunnable(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                com.inmobi.media.V8_2.A((V8_2) target);
                break;
            default:
                com.applovin.impl.adview.a_2.k((a_2) target);
                break;
        }
    }
}
