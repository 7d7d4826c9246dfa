/*
 * Applies the speed typed into the playback speed fragment when clicked, the same call the editor
 * action listener makes on its keys.
 */
package app.dialogs;

import android.view.View;

public final class SubmitClickListener implements View.OnClickListener {

    public final PlaybackSpeedFragment host;

    public SubmitClickListener(PlaybackSpeedFragment playbackSpeedFragment) {
        this.host = playbackSpeedFragment;
    }

    @Override
    public final void onClick(View view) {
        this.host.applySpeedFromInput();
    }
}
