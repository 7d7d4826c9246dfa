/*
 * On click, posts a DispatchRunnable built from the host and argument 1 through the host's
 * postDelayedOnHandler. The NowPlayingFragment2 host serves as both the argument and the poster.
 */
package app.ui.nowplaying;

import android.view.View;

import app.ui.tasks.DispatchRunnable;

public final class SleepTimerClickListener implements View.OnClickListener {
    public final NowPlayingFragment2 host;

    public SleepTimerClickListener(NowPlayingFragment2 nowPlayingFragment2) {
        this.host = nowPlayingFragment2;
    }

    @Override
    public final void onClick(View view) {
        BaseNowPlayingFragment baseNowPlayingFragment = this.host;
        baseNowPlayingFragment.postDelayedOnHandler(new DispatchRunnable(baseNowPlayingFragment, 1));
    }
}
