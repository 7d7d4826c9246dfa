/*
 * Opens the backup options dialog with showBackupOptions(true) only when app-data Drive access is
 * connected. Otherwise it shows a toast asking the user to sign in.
 */
package app.backup

import android.view.View
import app.menu.dispatch.showToastRes
import app.source.dropbox.GoogleDriveSource
import com.garrilin.R
import com.garrilin.backup.BackupFragment

class StartBackupClickListener(private val fragment: BackupFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (GoogleDriveSource.isAppDataConnected(fragment.requireContext())) {
            fragment.showBackupOptions(true)
        } else {
            fragment.context?.showToastRes(R.string.sign_in_to_backup)
        }
    }

}
