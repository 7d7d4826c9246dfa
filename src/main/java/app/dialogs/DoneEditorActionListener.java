/*
 * Applies the typed playback speed when the keyboard's action key is pressed.
 */
package app.dialogs;

import android.view.KeyEvent;
import android.widget.TextView;

public final class DoneEditorActionListener implements TextView.OnEditorActionListener {

    public final PlaybackSpeedFragment host;

    public DoneEditorActionListener(PlaybackSpeedFragment playbackSpeedFragment) {
        this.host = playbackSpeedFragment;
    }

    // Handles the next, done and previous IME actions.
    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Returning true consumes the action so the keyboard skips its default handling. Every
        // other action returns false and falls through.
        if (i == 5 || i == 6 || i == 7) {
            this.host.applySpeedFromInput();
            return true;
        }
        return false;
    }
}
