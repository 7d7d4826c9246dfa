// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk, not served): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
