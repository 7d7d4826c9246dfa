/*
 * Refreshes the speed fragment's button visibility on every focus change, whether focus is gained
 * or lost; the view and flag are ignored.
 */
package app.dialogs;

import android.view.View;

public final class InputFocusListener implements View.OnFocusChangeListener {

    public final PlaybackSpeedFragment host;

    public InputFocusListener(PlaybackSpeedFragment playbackSpeedFragment) {
        this.host = playbackSpeedFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        this.host.updateButtonVisibility();
    }
}
