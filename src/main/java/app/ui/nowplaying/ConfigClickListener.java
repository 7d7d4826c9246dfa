/*
 * On click, hands a new ConfigRunnable built with argument 1 to the host's postDelayedOnHandler;
 * the host itself is not passed to the runnable.
 */
package app.ui.nowplaying;

import android.view.View;

import app.callbacks.ConfigRunnable;

public final class ConfigClickListener implements View.OnClickListener {
    public final BaseNowPlayingFragment host;

    public ConfigClickListener(BaseNowPlayingFragment baseNowPlayingFragment) {
        this.host = baseNowPlayingFragment;
    }

    @Override
    public final void onClick(View view) {
        this.host.postDelayedOnHandler(new ConfigRunnable(1));
    }
}
