package app.ui.genre

import android.content.res.ColorStateList
import androidx.core.view.ViewCompat
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import com.pcloud.sdk.internal.f_2
import com.pcloud.sdk.internal.m_2
import com.garrilin.ui.screens.genre.GenreSongsActivity
import d5.c_2
import java.io.IOException
import okhttp3.Response

/**
 * The owner's type depends on which interface method is used, and a mismatched owner throws
 * ClassCastException.
 */
class PaletteListener(private val owner: Any) :
    Palette.PaletteAsyncListener, m_2 {

    @Throws(IOException::class)
    override fun a(response: Response): Boolean {
        val cr = (owner as f_2).c(response, c_2::class.java)
        // Returns true only when both checks on the converted result pass.
        return cr.c() && cr.d() != null
    }

    /**
     * A null palette leaves the defaults. Target.e is tried first, and Target.h is used only when
     * that swatch is missing.
     */
    override fun onGenerated(palette: Palette?) {
        val activity = owner as GenreSongsActivity
        GenreSongsActivity.DEFAULT_SCROLL_POSITION
        palette?.let {
            it.getSwatchForTarget(Target.e)?.let { swatch ->
                val color = swatch.d
                activity.viewBinding.collapsingToolbar.setContentScrimColor(color)
                // The status bar is skipped when there is no window.
                activity.window?.statusBarColor = color
                ViewCompat.setBackgroundTintList(activity.viewBinding.playButton, ColorStateList.valueOf(color))
                ViewCompat.setBackgroundTintList(activity.viewBinding.shuffleButton, ColorStateList.valueOf(color))
                activity.accentColor = color
            } ?: it.getSwatchForTarget(Target.h)?.let { swatch ->
                val color = swatch.d
                activity.viewBinding.collapsingToolbar.setContentScrimColor(color)
                activity.window?.statusBarColor = color
                ViewCompat.setBackgroundTintList(activity.viewBinding.playButton, ColorStateList.valueOf(color))
                ViewCompat.setBackgroundTintList(activity.viewBinding.shuffleButton, ColorStateList.valueOf(color))
                activity.accentColor = color
            }
        }
    }
}
