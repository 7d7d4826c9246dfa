/*
 * On click, hands a ConfigUpdateRunnable, built from the host fragment and the argument 1, to that
 * same host's postDelayedOnHandler.
 */
package app.ui.nowplaying;

import android.view.View;

import app.callbacks.ConfigUpdateRunnable;

public final class ConfigUpdateClickListener implements View.OnClickListener {
    public final BaseNowPlayingFragment host;

    public ConfigUpdateClickListener(BaseNowPlayingFragment baseNowPlayingFragment) {
        this.host = baseNowPlayingFragment;
    }

    @Override
    public final void onClick(View view) {
        this.host.postDelayedOnHandler(new ConfigUpdateRunnable(this.host, 1));
    }
}
