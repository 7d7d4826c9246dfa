// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, not served): a banner view.
// No ad network is reachable, so every load fails through the listener.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoadFailed(adUnitId, new MaxError() {
                @Override
                public int getCode() {
                    return -1;
                }

                @Override
                public String getMessage() {
                    return "No ad network in this build";
                }
            });
        }
    }

    /**
     * This stub does nothing here, unlike the SDK, which reloads the banner on a timer until
     * auto-refresh is stopped.
     */
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        listener = null;
    }
}
