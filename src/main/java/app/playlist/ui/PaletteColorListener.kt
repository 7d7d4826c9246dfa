/*
 * Colours the playlist screen from a generated palette. The dark vibrant swatch is tried first and
 * the dark muted one second. The chosen rgb goes to the collapsing toolbar scrim, the status bar
 * and the play and shuffle button tints, and is stored as the activity's accentColor. A null
 * palette, or one with neither swatch, leaves every colour as it was.
 */
package app.playlist.ui

import android.content.res.ColorStateList
import androidx.core.view.ViewCompat
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import com.garrilin.ui.screens.playlist.PlaylistSongActivity

class PaletteColorListener(private val activity: PlaylistSongActivity) : Palette.PaletteAsyncListener {
    override fun onGenerated(palette: Palette?) {
        if (palette == null) return
        val vibrant = palette.getSwatchForTarget(Target.DARK_VIBRANT)
        if (vibrant != null) {
            val vColor = vibrant.rgb
            activity.viewBinding.collapsingToolbar.setContentScrimColor(vColor)
            activity.window?.statusBarColor = vColor
            ViewCompat.setBackgroundTintList(activity.viewBinding.playButton, ColorStateList.valueOf(vColor))
            ViewCompat.setBackgroundTintList(
                activity.viewBinding.shuffleButton,
                ColorStateList.valueOf(vColor)
            )
            activity.accentColor = vColor
            // Returning here keeps the dark muted branch from overwriting the colour already
            // applied.
            return
        }

        val vibrantDark = palette.getSwatchForTarget(Target.DARK_MUTED)
        if (vibrantDark != null) {
            val vColor = vibrantDark.rgb
            activity.viewBinding.collapsingToolbar.setContentScrimColor(vColor)
            activity.window?.statusBarColor = vColor
            ViewCompat.setBackgroundTintList(activity.viewBinding.playButton, ColorStateList.valueOf(vColor))
            ViewCompat.setBackgroundTintList(
                activity.viewBinding.shuffleButton,
                ColorStateList.valueOf(vColor)
            )
            activity.accentColor = vColor
        }
    }
}
