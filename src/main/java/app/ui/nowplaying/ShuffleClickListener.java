/*
 * On click, posts a ListenerTask built from the host and argument 1 through the host's
 * postDelayedOnHandler. The NowPlayingFragment2 host is treated as a BaseNowPlayingFragment.
 */
package app.ui.nowplaying;

import android.view.View;

import app.callbacks.ListenerTask;

public final class ShuffleClickListener implements View.OnClickListener {
    public final NowPlayingFragment2 host;

    public ShuffleClickListener(NowPlayingFragment2 nowPlayingFragment2) {
        this.host = nowPlayingFragment2;
    }

    @Override
    public final void onClick(View view) {
        BaseNowPlayingFragment baseNowPlayingFragment = this.host;
        baseNowPlayingFragment.postDelayedOnHandler(new ListenerTask(baseNowPlayingFragment, 1));
    }
}
