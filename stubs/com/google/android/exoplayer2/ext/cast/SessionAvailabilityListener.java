// Stand-in for ExoPlayer extension-cast's SessionAvailabilityListener (not served here).
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {
    void onCastSessionAvailable();

    void onCastSessionUnavailable();
}
