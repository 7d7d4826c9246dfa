/*
 * Runs with the collage's load result. When loading succeeded and a multiDrawable exists, it
 * renders that drawable to a square bitmap and starts palette generation, which delivers its
 * result to a PaletteColorListener.
 */
package app.playlist.ui

import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette
import com.garrilin.ui.screens.playlist.PlaylistSongActivity

class PaletteLoader(private val activity: PlaylistSongActivity) : (Boolean) -> Unit {
    override fun invoke(loaded: Boolean) {
        if (loaded) {
            activity.viewBinding.coverCollage.multiDrawable?.let {
                // Any failure while rendering or starting the palette is swallowed, so the screen
                // keeps its default colours.
                try {
                    val dimension = activity.viewBinding.coverCollage.measuredWidth
                    // An unmeasured or narrow view gives a width below 100, for example 0, and
                    // toBitmap cannot make a 0 by 0 bitmap, so such widths are raised to a 100 by
                    // 100 bitmap.
                    val size = if (dimension < 100) 100 else dimension
                    Palette.Builder(it.toBitmap(size, size))
                        .generate(PaletteColorListener(activity))
                } catch (ex: Exception) {
                    // Do nothing
                }
            }
        }
    }
}
