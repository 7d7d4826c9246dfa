// Stand-in for play-services-cast-framework's CastStateListener (not served here).
package com.google.android.gms.cast.framework;

public interface CastStateListener {
    void onCastStateChanged(int newState);
}
