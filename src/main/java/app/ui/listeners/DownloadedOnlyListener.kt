/*
 * Saves the downloaded-only switch state and then updates the activity. The preference is applied
 * first, so the visibility update and list refresh that follow read the new value.
 */
package app.ui.listeners

import android.widget.CompoundButton
import app.menu.dispatch.sendRefreshSongList
import app.util.SettingsStore
import com.garrilin.ui.screens.main.MainActivity

class DownloadedOnlyListener(val activity: MainActivity): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SettingsStore.preferences?.edit()?.apply {
            putBoolean("is_downloaded_only", isChecked)
            apply()
        }
        activity.updateDownloadedOnlyVisibility()
        activity.sendRefreshSongList()
    }
}
