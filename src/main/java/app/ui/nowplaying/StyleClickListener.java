/*
 * On click, posts a PlayerActionRunnable with kind 0 for the host; when run, it opens the
 * equalizer for the host's activity.
 */
package app.ui.nowplaying;

import android.view.View;

public final class StyleClickListener implements View.OnClickListener {
    public final NowPlayingFragment2 host;

    public StyleClickListener(NowPlayingFragment2 nowPlayingFragment2) {
        this.host = nowPlayingFragment2;
    }

    @Override
    public final void onClick(View view) {
        BaseNowPlayingFragment baseNowPlayingFragment = this.host;
        baseNowPlayingFragment.postDelayedOnHandler(new PlayerActionRunnable(baseNowPlayingFragment, 0));
    }
}
