package app.ui.genre

import android.content.res.ColorStateList
import androidx.core.view.ViewCompat
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import com.garrilin.ui.screens.genre.GenreSongsActivity

/**
 * Colours the genre screen's header from its artwork palette; the owner must be a
 * GenreSongsActivity, or onGenerated throws ClassCastException.
 */
class PaletteListener(private val owner: Any) :
    Palette.PaletteAsyncListener {

    /**
     * A null palette leaves the defaults. Target.DARK_VIBRANT is tried first, and
     * Target.DARK_MUTED is used only when that swatch is missing.
     */
    override fun onGenerated(palette: Palette?) {
        val activity = owner as GenreSongsActivity
        GenreSongsActivity.DEFAULT_SCROLL_POSITION
        palette?.let {
            it.getSwatchForTarget(Target.DARK_VIBRANT)?.let { swatch ->
                val color = swatch.rgb
                activity.viewBinding.collapsingToolbar.setContentScrimColor(color)
                // The status bar is skipped when there is no window.
                activity.window?.statusBarColor = color
                ViewCompat.setBackgroundTintList(activity.viewBinding.playButton, ColorStateList.valueOf(color))
                ViewCompat.setBackgroundTintList(activity.viewBinding.shuffleButton, ColorStateList.valueOf(color))
                activity.accentColor = color
            } ?: it.getSwatchForTarget(Target.DARK_MUTED)?.let { swatch ->
                val color = swatch.rgb
                activity.viewBinding.collapsingToolbar.setContentScrimColor(color)
                activity.window?.statusBarColor = color
                ViewCompat.setBackgroundTintList(activity.viewBinding.playButton, ColorStateList.valueOf(color))
                ViewCompat.setBackgroundTintList(activity.viewBinding.shuffleButton, ColorStateList.valueOf(color))
                activity.accentColor = color
            }
        }
    }
}
