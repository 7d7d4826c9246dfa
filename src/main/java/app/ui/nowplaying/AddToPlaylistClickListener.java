/*
 * On click, hands a ToggleRepeatRunnable to the host's postDelayedOnHandler; that runnable flips
 * the player's shuffle mode.
 */
package app.ui.nowplaying;

import android.view.View;

public final class AddToPlaylistClickListener implements View.OnClickListener {
    public final BaseNowPlayingFragment host;

    public AddToPlaylistClickListener(BaseNowPlayingFragment baseNowPlayingFragment) {
        this.host = baseNowPlayingFragment;
    }

    @Override
    public final void onClick(View view) {
        this.host.postDelayedOnHandler(new ToggleRepeatRunnable());
    }
}
