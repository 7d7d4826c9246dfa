package palette

import androidx.palette.graphics.Palette
import com.garrilin.ui.screens.lyrics.LyricsActivity

/**
 * Colours the lyrics screen's toolbar and status bar from the artwork: the dark muted swatch,
 * else the dominant one. A palette with neither leaves the colour as it is.
 */
class PaletteListener(private val activity: LyricsActivity) : Palette.PaletteAsyncListener {
    override fun onGenerated(palette: Palette?) {
        val swatch = palette?.darkMutedSwatch ?: palette?.dominantSwatch ?: return
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.applyBarColor(swatch.rgb)
        }
    }
}
