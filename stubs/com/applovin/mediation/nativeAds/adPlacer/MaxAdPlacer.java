// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, not served): the placer that
// maps list positions around ad rows. No ad network is reachable, so no row is ever an ad and
// every position maps to itself.
package com.applovin.mediation.nativeAds.adPlacer;

import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

public class MaxAdPlacer {
    private final MaxAdPlacerSettings settings;
    private MaxNativeAdViewBinder nativeAdViewBinder;

    public MaxAdPlacer(MaxAdPlacerSettings settings) {
        this.settings = settings;
    }

    public boolean isAdPosition(int position) {
        return false;
    }

    public int getOriginalPosition(int position) {
        return position;
    }

    public int getAdjustedPosition(int originalPosition) {
        return originalPosition;
    }

    public void setAdSize(int widthDp, int heightDp) {
    }

    public void setNativeAdViewBinder(MaxNativeAdViewBinder binder) {
        this.nativeAdViewBinder = binder;
    }

    public void loadAds() {
    }

    public void destroy() {
        nativeAdViewBinder = null;
    }
}
