package app.artist

import android.content.res.ColorStateList
import android.util.Log
import androidx.core.view.ViewCompat
import androidx.palette.graphics.Palette
import androidx.palette.graphics.Target
import crashlytics.rollouts.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.garrilin.ui.screens.artist.ArtistSongsActivity

// Serves both as the artist header palette callback and as the Crashlytics native component handler;
// the target is the activity or the deferred proxy respectively.
class ArtistPaletteListener(private val target: Any) : Palette.PaletteAsyncListener,
    Deferred.DeferredHandler<CrashlyticsNativeComponent>
{
    /**
     * The cast runs before the null check, so target must be an ArtistSongsActivity even when
     * palette is null.
     */
    override fun onGenerated(palette: Palette?) {
        val activity = target as ArtistSongsActivity
        if (palette == null) {
            return
        }
        // Tries the Target.e swatch first and falls back to Target.h; if neither exists, the
        // header keeps its current colours.
        val swatch = palette.getSwatchForTarget(Target.e)
        if (swatch != null) {
            val color = swatch.getRgb()
            // One colour goes to the toolbar scrim, the status bar, both buttons and tintColor;
            // the status bar is skipped when there is no window.
            activity.viewBinding.collapsingToolbar.setContentScrimColor(color)
            activity.window?.setStatusBarColor(color)
            ViewCompat.setBackgroundTintList(activity.viewBinding.playButton, ColorStateList.valueOf(color))
            ViewCompat.setBackgroundTintList(activity.viewBinding.shuffleButton, ColorStateList.valueOf(color))
            activity.tintColor = color
            return
        } else {
            val fallbackSwatch = palette.getSwatchForTarget(Target.h)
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

    /**
     * Target must be the deferred proxy here. The component is resolved now and stored in the
     * proxy; the debug log is written only when the tag is loggable at DEBUG.
     */
    override fun handle(provider: Provider<CrashlyticsNativeComponent>) {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
        }
        (target as CrashlyticsNativeComponentDeferredProxy).availableNativeComponent.set(provider.get())
    }
}
