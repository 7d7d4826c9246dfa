package app.ui.nowplaying;

import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

/**
 * The palette listener for the now-playing fragment. The fragment type must match.
 */
public final class PaletteColorCallback implements Palette.PaletteAsyncListener {
    public final Fragment fragment;

    public PaletteColorCallback(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGenerated(Palette palette) {
        BaseNowPlayingFragment baseNowPlayingFragment = (BaseNowPlayingFragment) this.fragment;
        // The DARK_VIBRANT swatch wins, with DARK_MUTED as fallback. If neither exists, or palette
        // is null, applyArtworkColor(null) runs instead.
        Palette.Swatch swatch = palette != null ? palette.getSwatchForTarget(Target.DARK_VIBRANT) : null;
        Palette.Swatch swatch2 = palette != null ? palette.getSwatchForTarget(Target.DARK_MUTED) : null;
        if (swatch != null) {
            baseNowPlayingFragment.accentColor = swatch.getRgb();
        } else if (swatch2 != null) {
            baseNowPlayingFragment.accentColor = swatch2.getRgb();
        } else {
            baseNowPlayingFragment.applyArtworkColor(null);
        }
        // Status bar and theme colours refresh in every case.
        baseNowPlayingFragment.updateStatusBarColor();
        baseNowPlayingFragment.applyThemeColors();
    }
}
