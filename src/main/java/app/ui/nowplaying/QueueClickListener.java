/*
 * On click, posts a PlaybackCommandTask built from the host and argument 1 through the host's
 * postDelayedOnHandler. The NowPlayingFragment2 host is used as its BaseNowPlayingFragment type.
 */
package app.ui.nowplaying;

import android.view.View;

import app.ui.tasks.PlaybackCommandTask;

public final class QueueClickListener implements View.OnClickListener {
    public final NowPlayingFragment2 host;

    public QueueClickListener(NowPlayingFragment2 nowPlayingFragment2) {
        this.host = nowPlayingFragment2;
    }

    @Override
    public final void onClick(View view) {
        BaseNowPlayingFragment baseNowPlayingFragment = this.host;
        baseNowPlayingFragment.postDelayedOnHandler(new PlaybackCommandTask(baseNowPlayingFragment, 1));
    }
}
