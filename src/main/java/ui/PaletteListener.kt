package ui

import androidx.palette.graphics.Palette
import com.garrilin.ui.screens.visualizer.VisualizerActivity

/**
 * Colours the visualizer from the artwork: the vibrant swatch, else the dominant one; with
 * neither the theme colours are restored.
 */
class PaletteListener(private val activity: VisualizerActivity) : Palette.PaletteAsyncListener {
    override fun onGenerated(palette: Palette?) {
        if (activity.isDestroyed) return
        activity.applyColor((palette?.vibrantSwatch ?: palette?.dominantSwatch)?.rgb)
    }
}
