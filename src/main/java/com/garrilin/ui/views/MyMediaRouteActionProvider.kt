/*
 * Supplies a media route action whose button is MyMediaRoutButton. Its dialogs come from a factory
 * installed at construction. That factory picks themed chooser and controller fragments from the
 * stored "app_theme" preference. Each themed fragment builds its dialog with a fixed theme
 * resource. A missing preferences object or key reads as 100, which selects the library's default
 * dialogs.
 */
package com.garrilin.ui.views

import android.content.Context
import android.os.Bundle
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory
import app.util.SettingsStore

/**
 * Provides a [MyMediaRoutButton] as the route button, plus themed chooser and controller dialogs.
 */
class MyMediaRouteActionProvider(context: Context) : MediaRouteActionProvider(context) {
    override fun onCreateMediaRouteButton(): MediaRouteButton {
        // This constructor accepts a null AttributeSet, which the two-argument one does not.
        return MyMediaRoutButton(context, null, 0)
    }

    init {
        // Installed in init, so every dialog this provider opens goes through ThemedDialogFactory.
        dialogFactory = ThemedDialogFactory()
    }

    /**
     * Both fragments are public nested classes with no-argument constructors, so the fragment
     * manager can recreate them after a configuration change.
     */
    class ChooserDialogFragment : MediaRouteChooserDialogFragment() {
        override fun onCreateChooserDialog(context: Context, savedInstanceState: Bundle?): MediaRouteChooserDialog {
            return MediaRouteChooserDialog(context, 2132017472)
        }
    }

    class ControllerDialogFragment : MediaRouteControllerDialogFragment() {
        override fun onCreateControllerDialog(context: Context, savedInstanceState: Bundle?): MediaRouteControllerDialog {
            return MediaRouteControllerDialog(context, 2132017473)
        }
    }

    /**
     * Uses the themed dialogs for app themes 2 and 14 to 19, the default ones otherwise.
     */
    class ThemedDialogFactory : MediaRouteDialogFactory() {
        override fun onCreateChooserDialogFragment(): MediaRouteChooserDialogFragment {
            // The preference is read on every call, so a theme change applies to the next dialog.
            // For example, theme 16 yields ChooserDialogFragment, while 3 or an unset value (100)
            // falls through to super.
            return when (SettingsStore.preferences?.getInt("app_theme", 100) ?: 100) {
                2,
                in 14..19 -> ChooserDialogFragment()
                else -> super.onCreateChooserDialogFragment()
            }
        }

        override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment {
            return when (SettingsStore.preferences?.getInt("app_theme", 100) ?: 100) {
                2,
                in 14..19 -> ControllerDialogFragment()
                else -> super.onCreateControllerDialogFragment()
            }
        }
    }
}
