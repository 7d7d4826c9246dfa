/*
 * Dismisses the playback speed fragment when its attached view is clicked; nothing is applied or
 * saved first.
 */
package app.dialogs;

import android.view.View;

public final class PanelDismissClickListener implements View.OnClickListener {

    public final PlaybackSpeedFragment host;

    public PanelDismissClickListener(PlaybackSpeedFragment playbackSpeedFragment) {
        this.host = playbackSpeedFragment;
    }

    @Override
    public final void onClick(View view) {
        this.host.dismiss();
    }
}
