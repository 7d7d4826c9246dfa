/*
 * On click, posts a ReloadTrackRunnable2 through the host's postDelayedOnHandler, so the click
 * skips to the next track.
 */
package app.ui.nowplaying;

import android.view.View;

public final class ShowQueueClickListener implements View.OnClickListener {
    public final BaseNowPlayingFragment host;

    public ShowQueueClickListener(BaseNowPlayingFragment baseNowPlayingFragment) {
        this.host = baseNowPlayingFragment;
    }

    @Override
    public final void onClick(View view) {
        this.host.postDelayedOnHandler(new ReloadTrackRunnable2());
    }
}
