/*
 * Runnable that forwards its target and extra to one of two static calls chosen by kind, casting
 * both to the types that call takes.
 */
package app.callbacks;

import android.app.Activity;

import com.applovin.impl.mediation.h_2;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.media.we;

public final class AdRequestStatusRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;

    public AdRequestStatusRunnable(int kind, Object target, Object extra) {
        this.kind = kind; this.target = target; this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                we.a((we) target, (InMobiAdRequestStatus) extra);
                break;
            // Every nonzero kind lands here, so target must be an h_2 and extra an Activity.
            default:
                h_2.c((h_2) target, (Activity) extra);
                break;
        }
    }
}
