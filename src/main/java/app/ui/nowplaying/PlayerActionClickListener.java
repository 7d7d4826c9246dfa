/*
 * On click, posts a PlaybackActionTask built from the host and argument 1 through the host's
 * postDelayedOnHandler. The NowPlayingFragment2 host is used as a BaseNowPlayingFragment.
 */
package app.ui.nowplaying;

import android.view.View;

import app.ui.tasks.PlaybackActionTask;

public final class PlayerActionClickListener implements View.OnClickListener {
    public final NowPlayingFragment2 host;

    public PlayerActionClickListener(NowPlayingFragment2 nowPlayingFragment2) {
        this.host = nowPlayingFragment2;
    }

    @Override
    public final void onClick(View view) {
        BaseNowPlayingFragment baseNowPlayingFragment = this.host;
        baseNowPlayingFragment.postDelayedOnHandler(new PlaybackActionTask(baseNowPlayingFragment, 1));
    }
}
