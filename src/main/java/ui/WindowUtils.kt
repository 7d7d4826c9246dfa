package ui

import android.view.Window
import androidx.core.view.WindowCompat

object WindowUtils {
    /** Lets the content draw behind the status and navigation bars. */
    @JvmStatic
    fun setFullscreen(window: Window) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }
}
