/*
 * On click, posts a TrackUpdateRunnable for the host, which passes the current song, if any, to
 * the host's showAddToPlaylist.
 */
package app.ui.nowplaying;

import android.view.View;

public final class NowPlayingClickListener implements View.OnClickListener {
    public final NowPlayingFragment2 host;

    public NowPlayingClickListener(NowPlayingFragment2 nowPlayingFragment2) {
        this.host = nowPlayingFragment2;
    }

    @Override
    public final void onClick(View view) {
        this.host.postDelayedOnHandler(new TrackUpdateRunnable(this.host));
    }
}
