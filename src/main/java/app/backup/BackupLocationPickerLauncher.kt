package app.backup

import app.ui.songs.PermissionRequester
import com.garrilin.backup.BackupFragment

/**
 * Once storage access is granted, lets the user pick where the local backup is saved.
 */
class BackupLocationPickerLauncher(private val fragment: BackupFragment) :
    PermissionRequester.PermissionGrantListener {
    override fun onResult(granted: Boolean) {
        if (granted && fragment.isAdded) {
            fragment.launchLocationPicker()
        }
    }
}
