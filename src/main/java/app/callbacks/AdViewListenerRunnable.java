/*
 * Runnable that forwards a target and an extra object to one of two static listener calls, chosen
 * by kind and cast to the types each call takes.
 */
package app.callbacks;

import com.applovin.mediation.adapters.AppLovinAdapterAdViewListener;
import com.applovin.sdk.AppLovinAd;
import com.inmobi.media.Ib;
import com.inmobi.media.z5_2;

public final class AdViewListenerRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;

    public AdViewListenerRunnable(int kind, Object target, Object extra) {
        this.kind = kind; this.target = target; this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                com.inmobi.media.s_2.d((z5_2) target, (Ib) extra);
                break;
            // Every nonzero kind expects an AppLovinAdapterAdViewListener target and an AppLovinAd
            // extra.
            default:
                com.applovin.mediation.adapters.AppLovinAdapterAdViewListener.a((AppLovinAdapterAdViewListener) target, (AppLovinAd) extra);
                break;
        }
    }
}
