/*
 * Resets playback speed to 1.0, which is normal speed, then refreshes the fragment's displayed
 * value so the label matches the player.
 */
package app.dialogs;

import android.view.View;

import player.MusicPlayer;

public final class VolumeResetClickListener implements View.OnClickListener {

    public final PlaybackSpeedFragment host;

    public VolumeResetClickListener(PlaybackSpeedFragment playbackSpeedFragment) {
        this.host = playbackSpeedFragment;
    }

    @Override
    public final void onClick(View view) {
        MusicPlayer.setPlaybackSpeed(1.0f);
        this.host.updateSpeedDisplay();
    }
}
