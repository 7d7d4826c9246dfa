// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, not served): the settings of an
// ad placer (ad unit and the spacing of ad rows).
package com.applovin.mediation.nativeAds.adPlacer;

public class MaxAdPlacerSettings {
    private final String adUnitId;
    private int repeatingInterval;

    public MaxAdPlacerSettings(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getRepeatingInterval() {
        return repeatingInterval;
    }

    public void setRepeatingInterval(int repeatingInterval) {
        this.repeatingInterval = repeatingInterval;
    }
}
