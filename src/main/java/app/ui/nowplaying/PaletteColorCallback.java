package app.ui.nowplaying;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.microsoft.identity.common.internal.providers.oauth2.WebViewAuthorizationFragment;

/**
 * a is the activity-result callback for an auth fragment, and b is the palette listener for the
 * now-playing fragment. The fragment type must match.
 */
public final class PaletteColorCallback implements Palette.PaletteAsyncListener, ActivityResultCallback {
    public final Fragment fragment;

    public PaletteColorCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Object result) {
        WebViewAuthorizationFragment.k((WebViewAuthorizationFragment) this.fragment, (Boolean) result);
    }

    @Override
    public void b(Palette palette) {
        BaseNowPlayingFragment baseNowPlayingFragment = (BaseNowPlayingFragment) this.fragment;
        // The Target.e swatch wins, with Target.h as fallback. If neither exists, or palette is
        // null, applyArtworkColor(null) runs instead.
        Palette.Swatch swatch = palette != null ? palette.a(Target.e) : null;
        Palette.Swatch swatch2 = palette != null ? palette.a(Target.h) : null;
        if (swatch != null) {
            baseNowPlayingFragment.accentColor = swatch.d;
        } else if (swatch2 != null) {
            baseNowPlayingFragment.accentColor = swatch2.d;
        } else {
            baseNowPlayingFragment.applyArtworkColor(null);
        }
        // Status bar and theme colours refresh in every case.
        baseNowPlayingFragment.updateStatusBarColor();
        baseNowPlayingFragment.applyThemeColors();
    }
}
