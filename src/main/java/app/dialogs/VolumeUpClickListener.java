/*
 * Raises playback speed by one step and refreshes the display.
 */
package app.dialogs;

import android.view.View;

import player.MusicPlayer;

public final class VolumeUpClickListener implements View.OnClickListener {

    public final PlaybackSpeedFragment host;

    public VolumeUpClickListener(PlaybackSpeedFragment playbackSpeedFragment) {
        this.host = playbackSpeedFragment;
    }

    // Raises the speed by 5 percent while staying below 500 percent.
    @Override
    public final void onClick(View view) {
        // Example: at 120 percent, 125 is under 500, so speed becomes 125 / 100 = 1.25. At 495 the
        // step would reach 500, so nothing changes and the display is not refreshed.
        if (PlaybackSpeedFragment.getSpeedPercent() + 5 < 500.0f) {
            MusicPlayer.setPlaybackSpeed((((float) (PlaybackSpeedFragment.getSpeedPercent() + 5)) * 1.0f) / ((float) 100));
            this.host.updateSpeedDisplay();
        }
    }
}
