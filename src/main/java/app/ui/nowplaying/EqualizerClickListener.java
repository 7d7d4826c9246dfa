/*
 * On click, builds a DeferredAction from the host and argument 1 and posts it through the host's
 * postDelayedOnHandler. The NowPlayingFragment2 host is used through its BaseNowPlayingFragment
 * type.
 */
package app.ui.nowplaying;

import android.view.View;

import app.deferred.DeferredAction;

public final class EqualizerClickListener implements View.OnClickListener {
    public final NowPlayingFragment2 host;

    public EqualizerClickListener(NowPlayingFragment2 nowPlayingFragment2) {
        this.host = nowPlayingFragment2;
    }

    @Override
    public final void onClick(View view) {
        BaseNowPlayingFragment baseNowPlayingFragment = this.host;
        baseNowPlayingFragment.postDelayedOnHandler(new DeferredAction(baseNowPlayingFragment, 1));
    }
}
