package app.callbacks;

import android.view.View;

import app.dialogs.PlaybackSpeedFragment;

import player.MusicPlayer;

public final class VolumeStepClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public VolumeStepClickListener(Object target, int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Any kind other than 0 expects a PlaybackSpeedFragment.
        switch (kind) {
            default:
                PlaybackSpeedFragment fragment = (PlaybackSpeedFragment) target;
                // Steps the speed down by five percent while the result stays above one percent.
                if (PlaybackSpeedFragment.getSpeedPercent() - 5f > 1f)
                {
                    // For example, at 80 percent the new speed is (80 - 5) / 100 = 0.75.
                    float percent = (PlaybackSpeedFragment.getSpeedPercent() - 5f) / 100;
                    MusicPlayer.setPlaybackSpeed(percent);
                    // The display refreshes only after the player has been given the new speed.
                    fragment.updateSpeedDisplay();
                }
                break;
        }
    }
}
