/*
 * Switches the host's artwork between CENTER_CROP and FIT_CENTER on each click, deciding from the
 * adapter's current scale type. The new choice is saved as the boolean preference
 * now_playing_album_art_fullscreen, true for CENTER_CROP, before the host is updated. showArtwork
 * runs after either branch.
 */
package app.ui.nowplaying;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import app.util.SettingsStore;

public final class FullscreenToggleListener implements View.OnClickListener {
    public final BaseNowPlayingFragment host;

    public FullscreenToggleListener(BaseNowPlayingFragment baseNowPlayingFragment) {
        this.host = baseNowPlayingFragment;
    }

    @Override
    public final void onClick(View view) {
        // Any scale type other than CENTER_CROP counts as not fullscreen and switches to
        // CENTER_CROP.
        if (this.host.getAdapter().getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            SharedPreferences sharedPreferences = SettingsStore.preferences;
            // When SettingsStore.preferences is null, the preference is not saved, but the scale
            // type still changes.
            SharedPreferences.Editor editor = sharedPreferences != null ? sharedPreferences.edit() : null;
            if (editor != null) {
                editor.putBoolean("now_playing_album_art_fullscreen", false);
            }
            if (editor != null) {
                editor.apply();
            }
            this.host.setArtworkScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            SharedPreferences sharedPreferences2 = SettingsStore.preferences;
            SharedPreferences.Editor editor2 = sharedPreferences2 != null ? sharedPreferences2.edit() : null;
            if (editor2 != null) {
                editor2.putBoolean("now_playing_album_art_fullscreen", true);
            }
            if (editor2 != null) {
                editor2.apply();
            }
            this.host.setArtworkScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        this.host.showArtwork();
    }
}
