/*
 * Applies one colour from an artist image's generated palette to the artist screen: the collapsing
 * toolbar scrim, the status bar, the play and shuffle button tints, and the activity's tintColor
 * field. The listener keeps no state of its own and only reads the palette passed to onGenerated.
 */
package app.artist

import android.content.res.ColorStateList
import androidx.core.view.ViewCompat
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import com.garrilin.ui.screens.artist.ArtistSongsActivity

// The artist header palette callback; the target is the activity.
class ArtistPaletteListener(private val target: Any) : Palette.PaletteAsyncListener
{
    override fun onGenerated(palette: Palette?) {
        // The cast runs before the null check, so the target must be an ArtistSongsActivity even
        // when no palette was produced.
        val activity = target as ArtistSongsActivity
        // A null palette changes nothing on screen.
        if (palette == null) {
            return
        }
        // Tries the dark vibrant swatch first and falls back to dark muted; if neither exists, the
        // header keeps its current colours.
        val swatch = palette.getSwatchForTarget(Target.DARK_VIBRANT)
        if (swatch != null) {
            val color = swatch.getRgb()
            activity.viewBinding.collapsingToolbar.setContentScrimColor(color)
            // If the activity has no window, only the status bar is skipped and the other steps
            // still run.
            activity.window?.setStatusBarColor(color)
            ViewCompat.setBackgroundTintList(activity.viewBinding.playButton, ColorStateList.valueOf(color))
            ViewCompat.setBackgroundTintList(activity.viewBinding.shuffleButton, ColorStateList.valueOf(color))
            // tintColor receives the same value as the views, so it matches what is on screen.
            activity.tintColor = color
            return
        } else {
            val fallbackSwatch = palette.getSwatchForTarget(Target.DARK_MUTED)
            if (fallbackSwatch != null) {
                val color2 = fallbackSwatch.getRgb()
                activity.viewBinding.collapsingToolbar.setContentScrimColor(color2)
                activity.window?.setStatusBarColor(color2)
                ViewCompat.setBackgroundTintList(activity.viewBinding.playButton, ColorStateList.valueOf(color2))
                ViewCompat.setBackgroundTintList(activity.viewBinding.shuffleButton, ColorStateList.valueOf(color2))
                activity.tintColor = color2
                return
            }
            return
        }
    }
}
