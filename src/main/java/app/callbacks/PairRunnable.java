/*
 * Holds two arguments and, when run, passes them to one of two static calls picked by kind. Kind 0
 * calls ub.a with a UnaryCallback and a ub. Any other kind calls MaxAdViewImpl.l with the view and
 * an s2_2.
 */
package app.callbacks;

import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.impl.s2_2;
import com.inmobi.media.ub;

import functions.UnaryCallback;

public final class PairRunnable implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Here kind is the first argument, unlike in the single-target runnables.
     */
    public PairRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ub.a((UnaryCallback) this.first, (ub) this.second);
                return;
            default:
                MaxAdViewImpl.l((MaxAdViewImpl) this.first, (s2_2) this.second);
                return;
        }
    }
}
