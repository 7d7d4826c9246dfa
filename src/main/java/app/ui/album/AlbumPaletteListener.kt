/*
 * Recolours the album screen from album-art colours once a Palette is generated, preferring the
 * dark vibrant swatch and falling back to dark muted. The chosen colour tints the toolbar scrim,
 * the status bar and both buttons, and is then stored on the activity.
 */
package app.ui.album

import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import com.garrilin.ui.screens.album.AlbumSongsActivity

class AlbumPaletteListener(
    val activityInstance: AlbumSongsActivity
) : Palette.PaletteAsyncListener {

    override fun onGenerated(palette: Palette?) {

        if (palette == null) return

        // If neither swatch exists, the method returns before touching any view, so dominantColor
        // keeps its earlier value.
        val color =
            palette.getSwatchForTarget(Target.DARK_VIBRANT)?.rgb
                ?: palette.getSwatchForTarget(Target.DARK_MUTED)?.rgb
                ?: return

        with(activityInstance.viewBinding) {

            collapsingToolbar.setContentScrimColor(color)

            activityInstance.window?.statusBarColor = color

            androidx.core.view.ViewCompat.setBackgroundTintList(
                playButton, android.content.res.ColorStateList.valueOf(color)
            )

            androidx.core.view.ViewCompat.setBackgroundTintList(
                shuffleButton, android.content.res.ColorStateList.valueOf(color)
            )
        }

        activityInstance.dominantColor = color
    }
}
