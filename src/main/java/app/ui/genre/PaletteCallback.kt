/*
 * Runs after the header collage loads; on success it renders the combined drawable to a square
 * bitmap and starts asynchronous Palette generation, whose result PaletteListener receives.
 */
package app.ui.genre

import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette
import com.garrilin.ui.screens.genre.GenreSongsActivity

class PaletteCallback(private val activity: GenreSongsActivity) :
    Function1<Boolean, Unit> {

    override fun invoke(success: Boolean) {
        if (success) {
            activity.viewBinding.coverCollage.multiDrawable?.let { drawable ->
                try {
                    // A view not yet measured has width 0, so the bitmap falls back to 100 by 100
                    // pixels.
                    val size = activity.viewBinding.coverCollage.measuredWidth.coerceAtLeast(100)
                    val bitmap = drawable.toBitmap(size, size)
                    Palette.from(bitmap)
                        .generate(PaletteListener(activity))
                } catch (e: Exception) {
                    // Colors from the artwork are optional
                }
            }
        } else {
            GenreSongsActivity.DEFAULT_SCROLL_POSITION
        }
    }
}
