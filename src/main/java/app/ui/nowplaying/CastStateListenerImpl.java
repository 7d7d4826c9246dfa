/*
 * Ignores the new cast state value and asks the host fragment to recompute its cast button
 * visibility on every change.
 */
package app.ui.nowplaying;

import com.google.android.gms.cast.framework.CastStateListener;

public final class CastStateListenerImpl implements CastStateListener {
    public final BaseNowPlayingFragment host;

    public CastStateListenerImpl(BaseNowPlayingFragment baseNowPlayingFragment) {
        this.host = baseNowPlayingFragment;
    }

    @Override
    public final void onCastStateChanged(int newState) {
        this.host.updateCastButtonVisibility();
    }
}
